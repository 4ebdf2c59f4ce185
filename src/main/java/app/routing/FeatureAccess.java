package app.routing;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class FeatureAccess {
    /**
     * proAccess can only become true in the camping version, which returns false anyway. So this
     * is true exactly when the build is neither variant eight nor camping.
     */
    public static boolean isRegularVariant() {
        boolean proAccess = AppUtils.hasProAccess();
        if (proAccess && AppUtils.isCampingVersion()) {
            proAccess = true;
        } else {
            proAccess = false;
        }
        if (proAccess || AppUtils.isVariantEight() || AppUtils.isCampingVersion()) {
            return false;
        }
        return true;
    }

    public static boolean isRegularBuild() {
        // Also false when the versionCode resource equals 1.
        return !AppUtils.isCampingInfoVersion()
                && PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) != 1
                && !AppUtils.isVariantSix()
                && !AppUtils.isVariantEight();
    }

    public static boolean isStandardVariant() {
        return !AppUtils.isCampingVersion()
                && !AppUtils.isVariantOneOrFlag()
                && !AppUtils.isVariantEight();
    }

    public static boolean isAllowedOutsideCamping() {
        // Amounts to neither variant eight nor camping, because isAllowed's gate only applies to
        // the camping version.
        return isAllowed() && !AppUtils.isCampingVersion();
    }

    public static boolean isAllowed() {
        return !AppUtils.isVariantEight()
                && (!AppUtils.isCampingVersion() || PoibaseApp.getInstance().tertiaryGate.isAllowed());
    }

    public static boolean isProOrCamping() {
        return !AppUtils.isVariantEight()
                && (AppUtils.hasProAccess()
                || AppUtils.isCampingVersion());
    }

    /**
     * isProVersion and isProEnabled return this same value.
     */
    public static boolean hasProAccess() {
        return AppUtils.hasProAccess();
    }

    public static boolean isProNonCamping() {
        return !AppUtils.isCampingVersion()
                && AppUtils.hasProAccess()
                && !AppUtils.isVariantEight();
    }

    public static boolean isNotCamping() {
        return !AppUtils.isCampingVersion();
    }

    public static boolean isProVersion() {
        return AppUtils.hasProAccess();
    }

    public static boolean isProEnabled() {
        return AppUtils.hasProAccess();
    }

    public static boolean isGateAllowed() {
        // Same condition as isAllowed.
        return !AppUtils.isVariantEight()
                && (!AppUtils.isCampingVersion()
                || PoibaseApp.getInstance().tertiaryGate.isAllowed());
    }
}
