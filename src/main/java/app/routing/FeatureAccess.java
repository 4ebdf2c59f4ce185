/*
 * Static feature gates that combine AppUtils variant and pro-access checks into yes/no answers,
 * with a version-code resource or the app's tertiary gate added for some gates. No field is kept,
 * so every call reads current state.
 */
package app.routing;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class FeatureAccess {
    public static boolean isSimpleMode() {
        boolean proAccess = AppUtils.hasProAccess();
        // proAccess becomes pro access on the camping version only. Since the next test also
        // rejects camping, the method returns true exactly when the build is neither camping nor
        // variant eight, whatever the pro access.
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

    public static boolean canUseCloudSync() {
        // A versionCode resource equal to 1 blocks cloud sync on any variant.
        return !AppUtils.isCampingInfoVersion()
                && PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) != 1
                && !AppUtils.isVariantSix()
                && !AppUtils.isVariantEight();
    }

    public static boolean isNotTrial() {
        return !AppUtils.isCampingVersion()
                && !AppUtils.isVariantOneOrFlag()
                && !AppUtils.isVariantEight();
    }

    public static boolean isPremiumFeatureAllowed() {
        // Amounts to neither variant eight nor camping, because hasUserLogin's gate only applies to
        // the camping version.
        return hasUserLogin() && !AppUtils.isCampingVersion();
    }

    public static boolean hasUserLogin() {
        // Outside the camping version only variant eight is shut out; on camping,
        // tertiaryGate.isMonitored() decides.
        return !AppUtils.isVariantEight()
                && (!AppUtils.isCampingVersion() || PoibaseApp.getInstance().tertiaryGate.isMonitored());
    }

    public static boolean isConnectedOrTrial() {
        // Off variant eight, the camping version passes even without pro access.
        return !AppUtils.isVariantEight()
                && (AppUtils.hasProAccess()
                || AppUtils.isCampingVersion());
    }

    /**
     * isPro and isPremium return this same value.
     */
    public static boolean isLicensed() {
        return AppUtils.hasProAccess();
    }

    public static boolean hasSubscriptionAccess() {
        // Needs pro access, and the build must be neither camping nor variant eight.
        return !AppUtils.isCampingVersion()
                && AppUtils.hasProAccess()
                && !AppUtils.isVariantEight();
    }

    public static boolean isPoiEnabled() {
        return !AppUtils.isCampingVersion();
    }

    public static boolean isPro() {
        return AppUtils.hasProAccess();
    }

    public static boolean isPremium() {
        return AppUtils.hasProAccess();
    }

    public static boolean isPremiumOnline() {
        // Same condition as hasUserLogin.
        return !AppUtils.isVariantEight()
                && (!AppUtils.isCampingVersion()
                || PoibaseApp.getInstance().tertiaryGate.isMonitored());
    }
}
