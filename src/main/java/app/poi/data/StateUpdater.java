/*
 * Refreshes the stored activation prices and sets the app's feature gates from purchased product
 * ids and the current build variant. The else-if branches are checked in order and only the first
 * match runs, so each variant's paired-product branch takes precedence over the single-product
 * branches further down. When the client is logged in, purchases are marked present and a delayed
 * shop refresh is started on a new thread.
 */
package app.poi.data;

import de.calrenix.poibase.app.PoibaseApp;
import app.billing.DelayedShopRefresh;
import app.billing.PurchaseUtils;
import app.routing.AppUtils;

public final class StateUpdater implements Runnable {
    @Override
    public final void run() {
        PoiApiClient apiClient = PoiApiClient.INSTANCE;
        // The fetched activations replace PurchaseUtils.prices before any purchase check runs.
        PurchaseUtils.prices = apiClient.fetchActivations();
        // The secondary gate is only ever enabled here, never disabled, and this check is
        // independent of the branches that follow.
        if (PurchaseUtils.isPurchased("462") && AppUtils.isVariantTwo()) {
            PoibaseApp.getInstance().secondaryGate.setEnabled(true);
        }
        // In these four variant branches, the tertiary gate is unlocked, and the primary gate is
        // unlocked only when the variant's second product id is also purchased. For example, on
        // variant two with 516 bought but not 515, primary stays locked and tertiary opens.
        if (AppUtils.isVariantTwo() && PurchaseUtils.isPurchased("516")) {
            if (PurchaseUtils.isPurchased("515")) {
                PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            } else {
                PoibaseApp.getInstance().primaryGate.setUnlocked(false);
            }
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(true);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } else if (AppUtils.isVariantFour() && PurchaseUtils.isPurchased("540")) {
            if (PurchaseUtils.isPurchased("471")) {
                PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            } else {
                PoibaseApp.getInstance().primaryGate.setUnlocked(false);
            }
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(true);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } else if (AppUtils.isVariantSix() && PurchaseUtils.isPurchased("543")) {
            if (PurchaseUtils.isPurchased("474")) {
                PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            } else {
                PoibaseApp.getInstance().primaryGate.setUnlocked(false);
            }
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(true);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } else if (AppUtils.isVariantEight() && PurchaseUtils.isPurchased("542")) {
            if (PurchaseUtils.isPurchased("538")) {
                PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            } else {
                PoibaseApp.getInstance().primaryGate.setUnlocked(false);
            }
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(true);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } else if (PurchaseUtils.isPurchased("468") && (AppUtils.isVariantThreeOrSeven() || AppUtils.isVariantTwo())) {
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(false);
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } else if (PurchaseUtils.isPurchased("471") && (AppUtils.isOfflineVersion() || AppUtils.isVariantFour())) {
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(false);
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } else if (PurchaseUtils.isPurchased("474") && AppUtils.isVariantSix()) {
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(false);
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } else if (PurchaseUtils.isPurchased("538") && AppUtils.isVariantEight()) {
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(false);
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            PoibaseApp.getInstance().sendLicenseUpdate();
        } else {
            // With no matching purchase, both gates are locked, and unlike the other branches, no
            // license update is sent.
            PoibaseApp.getInstance().primaryGate.setUnlocked(false);
            PoibaseApp.getInstance().tertiaryGate.setUnlocked(false);
        }
        // A logged-in client marks purchases as present, sends another license update and starts
        // DelayedShopRefresh on its own thread.
        if (apiClient.isLoggedIn(false)) {
            boolean z = PurchaseUtils.hasPurchases;
            PurchaseUtils.hasPurchases = true;
            PoibaseApp.getInstance().sendLicenseUpdate();
            new Thread(new DelayedShopRefresh()).start();
        }
    }
}
