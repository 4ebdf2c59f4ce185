/*
 * Decides, after a billing purchase query, which feature gates of the application singleton to
 * turn on, and whether a purchase must be confirmed by the server. run first checks the query's
 * response code. It then either sends a batch of fixed-term purchases to
 * PurchaseUtils.verifyPurchases, or walks an ordered list of subscription product IDs where the
 * first purchased match sets the primary or tertiary gate. A matched order is recorded in the
 * shared source table, and a new order ID is checked once through PoiApiClient.verifyPurchase and
 * remembered in preferences. A separate EndlessPurchaseThread checks the one-off product.
 */
package app.billing;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;

import app.poi.data.PoiApiClient;
import app.routing.AppUtils;
import prefs.PreferencesHelper;
import activation.Activation;

/**
 * All the work happens in run, so whoever schedules this Runnable decides which thread carries out
 * the server calls made inside it.
 */
public final class PurchaseSyncTask implements Runnable {

    /**
     * Supplies the Context used for preferences, and the listener that several paths notify with
     * null arguments when they finish.
     */
    public final BillingManager manager;
    /**
     * Response of the purchase query; only BillingResponseCode.OK leads to any gate change.
     */
    public final BillingResult state;
    /**
     * Purchases returned by the query, possibly null; each product test checks for null first, and
     * later lookups run only after one of those tests has matched.
     */
    public final Inventory purchases;

    /**
     * Keeps the three values unchanged for run; the task does no work until it is run.
     */
    public PurchaseSyncTask(BillingManager manager, BillingResult state, Inventory purchases) {
        this.manager = manager;
        this.state = state;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        // Any response other than OK skips all gate logic and falls through to the final else,
        // which only notifies the listener.
        if(state.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Flavours other than four, offline, six and eight take this path, which also handles
            // the one-off and fixed-term products; those four flavours use the shorter ladder in
            // the else branch.
            if(!AppUtils.isVariantFour() && !AppUtils.isOfflineVersion() && !AppUtils.isVariantSix() && !AppUtils.isVariantEight()) {
                Purchase verify = null;

                // The one-off product turns the secondary gate on at once, before any server check
                // has run.
                if(purchases != null && purchases.hasPurchase("cockpit_endless")) {
                    PoibaseApp.getInstance().secondaryGate.setEnabled(true);
                    verify = purchases.getPurchase("cockpit_endless");
                    // The order is stored in the source table under source value 1, beside the
                    // values 2 and 3 that the subscription ladder uses.
                    PurchaseUtils.sourceTable.updateSource(verify.getOrderId(), 1, verify.getPurchaseTime());
                    SharedPreferences prefs = PreferencesHelper.getPreferences(this.manager.context);
                    // The server check repeats on each sync until it succeeds once, because a
                    // success sets cockpitmode_enabled and later syncs then start no thread.
                    if(!prefs.getBoolean("cockpitmode_enabled", false)) {
                        // The check runs on its own thread, so run goes on to the fixed-term
                        // products without waiting for the reply.
                        EndlessPurchaseThread thread = new EndlessPurchaseThread(verify, prefs);
                        thread.start();
                    }
                }
                else {
                    // Without the one-off product the secondary gate is switched off, so a
                    // purchase that disappears from the inventory closes the gate on the next
                    // sync.
                    PoibaseApp.getInstance().secondaryGate.setEnabled(false);
                }

                // Collects up to five fixed-term products. Each one is tested on its own, so a
                // user who holds several sends them all in one batch.
                ArrayList<Purchase> cockpitPurchases = new ArrayList<>();
                if(this.purchases != null) {
                    if(this.purchases.hasPurchase("cockpit_eu_1years")) cockpitPurchases.add(this.purchases.getPurchase("cockpit_eu_1years"));
                    if(this.purchases.hasPurchase("cockpit_eu_2years")) cockpitPurchases.add(this.purchases.getPurchase("cockpit_eu_2years"));
                    if(this.purchases.hasPurchase("cockpit_eu_3years")) cockpitPurchases.add(this.purchases.getPurchase("cockpit_eu_3years"));
                    if(this.purchases.hasPurchase("pharmacy_de_1years")) cockpitPurchases.add(this.purchases.getPurchase("pharmacy_de_1years"));
                    if(this.purchases.hasPurchase("pharmacy_de_2years")) cockpitPurchases.add(this.purchases.getPurchase("pharmacy_de_2years"));
                }

                if(cockpitPurchases.size() > 0) {
                    // Fixed-term products are checked as one batch, with VerifyCallback carrying
                    // this task. In this case the subscription ladder, the start latch and the
                    // listener call below are not reached during this run.
                    PurchaseUtils.verifyPurchases(cockpitPurchases, new VerifyCallback(this), this.manager.context);
                }
                else {
                    // 3 marks a navigation product, 2 any other subscription, 0 that none was found
                    int productSource = 0;
                    // Remembers which product ID matched, so that its Purchase can be fetched
                    // again after the ladder; it is left unchanged only when productSource stays
                    // 0.
                    String lastLoaded = "";

                    // Each test needs the flavour, a non-null inventory, the product and a
                    // purchase state of 1, which is Purchase.PurchaseState.PURCHASED, so a pending
                    // purchase unlocks nothing. The first match wins, so the order of the tests
                    // sets the priority. A navigation product turns the tertiary gate on and the
                    // primary gate off, and any later match does the reverse.
                    if(AppUtils.isVariantTwo() && purchases != null && purchases.hasPurchase("proplus_navi_12months") && purchases.getPurchase("proplus_navi_12months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        lastLoaded = "proplus_navi_12months";
                        productSource = 3;
                    }
                    else if(AppUtils.isVariantTwo() && purchases != null && purchases.hasPurchase("proplus_navi_1months") && purchases.getPurchase("proplus_navi_1months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        lastLoaded = "proplus_navi_1months";
                        productSource = 3;
                    }
                    else if(AppUtils.isCampingVersion() && purchases != null && purchases.hasPurchase("proplus_campingnavi_12months") && purchases.getPurchase("proplus_campingnavi_12months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        lastLoaded = "proplus_campingnavi_12months";
                        productSource = 3;
                    }
                    else if(AppUtils.isCampingVersion() && purchases != null && purchases.hasPurchase("proplus_campingnavi_1months") && purchases.getPurchase("proplus_campingnavi_1months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        lastLoaded = "proplus_campingnavi_1months";
                        productSource = 3;
                    }
                    else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_dieselnavi_12months") && purchases.getPurchase("proplus_dieselnavi_12months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        lastLoaded = "proplus_dieselnavi_12months";
                        productSource = 3;
                    }
                    else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_dieselnavi_1months") && purchases.getPurchase("proplus_dieselnavi_1months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        lastLoaded = "proplus_dieselnavi_1months";
                        productSource = 3;
                    }
                    else if(AppUtils.isVariantEight() && purchases != null && purchases.hasPurchase("proplus_tankschweinnavi_12months") && purchases.getPurchase("proplus_tankschweinnavi_12months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        lastLoaded = "proplus_tankschweinnavi_12months";
                        productSource = 3;
                    }
                    else if(AppUtils.isVariantEight() && purchases != null && purchases.hasPurchase("proplus_tankschweinnavi_1months") && purchases.getPurchase("proplus_tankschweinnavi_1months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        lastLoaded = "proplus_tankschweinnavi_1months";
                        productSource = 3;
                    }
                    else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_1years") && purchases.getPurchase("proplus_eu_1years").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_eu_1years";
                        productSource = 2;
                    }
                    else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_6months") && purchases.getPurchase("proplus_eu_6months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_eu_6months";
                        productSource = 2;
                    }
                    else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_3months") && purchases.getPurchase("proplus_eu_3months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_eu_3months";
                        productSource = 2;
                    }
                    else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_2years") && purchases.getPurchase("proplus_eu_2years").getPurchaseState() == 1) {
                        // The two-year product still counts as found, so productSource becomes 2
                        // and the order is recorded or verified. The primary gate opens only if
                        // BillingManager.hasValidLicense accepts it when given the value 2.
                        ArrayList<String> skus = new ArrayList<>(1);
                        skus.add("proplus_eu_2years");
                        if(BillingManager.hasValidLicense(this.manager.context, purchases, skus, 2)) {
                            PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        }
                        else {
                            PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        }
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_eu_2years";
                        productSource = 2;
                    }
                    else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_2months") && purchases.getPurchase("proplus_eu_2months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_eu_2months";
                        productSource = 2;
                    }
                    else if(AppUtils.isCampingVersion() && purchases != null && purchases.hasPurchase("proplus_camping_36months") && purchases.getPurchase("proplus_camping_36months").getPurchaseState() == 1) {
                        // Handled like the two-year products, but hasValidLicense is given 3 for
                        // this product ID.
                        ArrayList<String> skus = new ArrayList<>(1);
                        skus.add("proplus_camping_36months");
                        lastLoaded = "proplus_camping_36months";
                        if(BillingManager.hasValidLicense(this.manager.context, purchases, skus, 3)) {
                            PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        }
                        else {
                            PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        }
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        productSource = 2;
                    }
                    else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_diesel_1years") && purchases.getPurchase("proplus_diesel_1years").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_diesel_1years";
                        productSource = 2;
                    }
                    else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_diesel_6months") && purchases.getPurchase("proplus_diesel_6months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_diesel_6months";
                        productSource = 2;
                    }
                    else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_diesel_2years") && purchases.getPurchase("proplus_diesel_2years").getPurchaseState() == 1) {
                        // A valid-license check decides the primary gate here as well, while the
                        // tertiary gate is closed either way.
                        ArrayList<String> skus = new ArrayList<>(1);
                        skus.add("proplus_diesel_2years");
                        lastLoaded = "proplus_diesel_2years";
                        if(BillingManager.hasValidLicense(this.manager.context, purchases, skus, 2)) {
                            PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        }
                        else {
                            PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        }
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        productSource = 2;
                    }
                    else if(AppUtils.isVariantEight() && purchases != null && purchases.hasPurchase("proplus_tankschwein_1years") && purchases.getPurchase("proplus_tankschwein_1years").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_tankschwein_1years";
                        productSource = 2;
                    }
                    else if(AppUtils.isVariantEight() && purchases != null && purchases.hasPurchase("proplus_tankschwein_6months") && purchases.getPurchase("proplus_tankschwein_6months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_tankschwein_6months";
                        productSource = 2;
                    }
                    else if(AppUtils.isCampingVersion() && purchases != null && purchases.hasPurchase("proplus_camping_1years") && purchases.getPurchase("proplus_camping_1years").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_camping_1years";
                        productSource = 2;
                    }
                    else if(AppUtils.isCampingVersion() && purchases != null && purchases.hasPurchase("proplus_camping_6months") && purchases.getPurchase("proplus_camping_6months").getPurchaseState() == 1) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                        lastLoaded = "proplus_camping_6months";
                        productSource = 2;
                    }
                    else {
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                        PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    }

                    // Counted down only after the gates are set, so a thread released from await
                    // on this latch sees their final values.
                    PoibaseApp.getInstance().startLatch.countDown();
                    // With nothing found, no order is recorded and the listener is told at once.
                    if(productSource == 0) {
                        if(this.manager.listener != null) this.manager.listener.onResult(null, null);
                    }
                    else {
                        // lastLoaded names the product that matched, so this lookup finds a
                        // purchase whenever productSource is not 0.
                        verify = this.purchases.getPurchase(lastLoaded);
                        // productSource chooses the table entry: 2 reads entries[1] and 3 reads
                        // entries[2]. An empty entry is filled straight from this order, with no
                        // server call.
                        if(PurchaseUtils.sourceTable.entries[productSource - 1].source == null) {
                            PurchaseUtils.sourceTable.updateSource(verify.getOrderId(), productSource, verify.getPurchaseTime());
                        }
                        else {
                            String qid = verify.getOrderId();
                            // Preferences keep the last order ID the server accepted, and that ID
                            // decides whether this order still needs checking.
                            SharedPreferences prefs = PreferencesHelper.getPreferences(this.manager.context);
                            // A matching ID means this order has already passed the server check,
                            // so the run notifies the listener and returns without another
                            // request.
                            if(prefs.getString("cockpitmode_last_qid", "").compareTo(qid) == 0) {
                                if(this.manager.listener != null) this.manager.listener.onResult(null, null);
                                return;
                            }
                            // The suffix is taken from the purchase through PurchaseUtils and sent
                            // along with the code chosen below.
                            String suffix = PurchaseUtils.getPurchaseSuffix(verify);
                            String shortName;
                            // The first test that holds picks the code. For example, productSource
                            // 2 in a flavour that is not six, eight, offline or four fails every
                            // earlier test and sends 467.
                            if(productSource == 3) shortName = "515";
                            else if(AppUtils.isVariantSix()) shortName = "475";
                            else if(AppUtils.isVariantEight()) shortName = "537";
                            else if(!AppUtils.isOfflineVersion() && !AppUtils.isVariantFour()) shortName = "467"; else shortName = "470";
                            // verifyPurchase returns its answer directly, so this run waits for
                            // it. Only a true result moves the stored order ID and the table
                            // forward; a false one leaves both as they were, and the next sync
                            // tries again.
                            boolean result = PoiApiClient.INSTANCE.verifyPurchase(shortName, suffix, verify);
                            if(result) {
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so the next early-return check already
                                // sees the new ID.
                                prefs.edit().putString("cockpitmode_last_qid", verify.getOrderId()).apply();
                                PurchaseUtils.sourceTable.updateSource(verify.getOrderId(), productSource, verify.getPurchaseTime());
                            }
                            // The listener gets the same null arguments whether the check passed
                            // or failed.
                            if(this.manager.listener != null) this.manager.listener.onResult(null, null);
                        }
                    }
                }
            }
            else {
                // 3 marks a navigation product, 2 any other subscription, 0 that none was found
                int productSource = 0;
                // Makes the same decision for flavours four, offline, six and eight, without the
                // one-off or fixed-term products. Here the camping navigation products are tested
                // under flavour four rather than under the camping check.
                String lastLoaded = "";

                // As above, the first test that holds wins, and a navigation match opens the
                // tertiary gate and closes the primary one.
                if(AppUtils.isVariantTwo() && purchases != null && purchases.hasPurchase("proplus_navi_12months") && purchases.getPurchase("proplus_navi_12months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    lastLoaded = "proplus_navi_12months";
                    productSource = 3;
                }
                else if(AppUtils.isVariantTwo() && purchases != null && purchases.hasPurchase("proplus_navi_1months") && purchases.getPurchase("proplus_navi_1months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    lastLoaded = "proplus_navi_1months";
                    productSource = 3;
                }
                else if(AppUtils.isVariantFour() && purchases != null && purchases.hasPurchase("proplus_campingnavi_12months") && purchases.getPurchase("proplus_campingnavi_12months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    lastLoaded = "proplus_campingnavi_12months";
                    productSource = 3;
                }
                else if(AppUtils.isVariantFour() && purchases != null && purchases.hasPurchase("proplus_campingnavi_1months") && purchases.getPurchase("proplus_campingnavi_1months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    lastLoaded = "proplus_campingnavi_1months";
                    productSource = 3;
                }
                else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_dieselnavi_12months") && purchases.getPurchase("proplus_dieselnavi_12months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    lastLoaded = "proplus_dieselnavi_12months";
                    productSource = 3;
                }
                else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_dieselnavi_1months") && purchases.getPurchase("proplus_dieselnavi_1months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    lastLoaded = "proplus_dieselnavi_1months";
                    productSource = 3;
                }
                else if(AppUtils.isVariantEight() && purchases != null && purchases.hasPurchase("proplus_tankschweinnavi_12months") && purchases.getPurchase("proplus_tankschweinnavi_12months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    lastLoaded = "proplus_tankschweinnavi_12months";
                    productSource = 3;
                }
                else if(AppUtils.isVariantEight() && purchases != null && purchases.hasPurchase("proplus_tankschweinnavi_1months") && purchases.getPurchase("proplus_tankschweinnavi_1months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(true);
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    lastLoaded = "proplus_tankschweinnavi_1months";
                    productSource = 3;
                }
                else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_3months") && purchases.getPurchase("proplus_eu_3months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_eu_3months";
                    productSource = 2;
                }
                else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_1years") && purchases.getPurchase("proplus_eu_1years").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_eu_1years";
                    productSource = 2;
                }
                else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_6months") && purchases.getPurchase("proplus_eu_6months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_eu_6months";
                    productSource = 2;
                }
                else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_2years") && purchases.getPurchase("proplus_eu_2years").getPurchaseState() == 1) {
                    // As above, the primary gate depends on hasValidLicense with the value 2,
                    // while productSource still becomes 2.
                    ArrayList<String> skus = new ArrayList<>(1);
                    skus.add("proplus_eu_2years");
                    if(BillingManager.hasValidLicense(this.manager.context, purchases, skus, 2)) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    }
                    else {
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    }
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_eu_2years";
                    productSource = 2;
                }
                else if((AppUtils.isVariantTwo() || AppUtils.isVariantThree()) && purchases != null && purchases.hasPurchase("proplus_eu_2months") && purchases.getPurchase("proplus_eu_2months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_eu_2months";
                    productSource = 2;
                }
                else if(AppUtils.isCampingVersion() && purchases != null && purchases.hasPurchase("proplus_camping_1years") && purchases.getPurchase("proplus_camping_1years").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_camping_1years";
                    productSource = 2;
                }
                else if(AppUtils.isCampingVersion() && purchases != null && purchases.hasPurchase("proplus_camping_6months") && purchases.getPurchase("proplus_camping_6months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_camping_6months";
                    productSource = 2;
                }
                else if(AppUtils.isCampingVersion() && purchases != null && purchases.hasPurchase("proplus_camping_36months") && purchases.getPurchase("proplus_camping_36months").getPurchaseState() == 1) {
                    // The camping 36-month product passes 3 to hasValidLicense, just as in the
                    // first branch.
                    ArrayList<String> skus = new ArrayList<>(1);
                    skus.add("proplus_camping_36months");
                    if(BillingManager.hasValidLicense(this.manager.context, purchases, skus, 3)) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    }
                    else {
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    }
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_camping_36months";
                    productSource = 2;
                }
                else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_diesel_1years") && purchases.getPurchase("proplus_diesel_1years").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_diesel_1years";
                    productSource = 2;
                }
                else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_diesel_6months") && purchases.getPurchase("proplus_diesel_6months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_diesel_6months";
                    productSource = 2;
                }
                else if(AppUtils.isVariantSix() && purchases != null && purchases.hasPurchase("proplus_diesel_2years") && purchases.getPurchase("proplus_diesel_2years").getPurchaseState() == 1) {
                    ArrayList<String> skus = new ArrayList<>(1);
                    skus.add("proplus_diesel_2years");
                    if(BillingManager.hasValidLicense(this.manager.context, purchases, skus, 2)) {
                        PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    }
                    else {
                        PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    }
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_diesel_2years";
                    productSource = 2;
                }
                else if(AppUtils.isVariantEight() && purchases != null && purchases.hasPurchase("proplus_tankschwein_1years") && purchases.getPurchase("proplus_tankschwein_1years").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_tankschwein_1years";
                    productSource = 2;
                }
                else if(AppUtils.isVariantEight() && purchases != null && purchases.hasPurchase("proplus_tankschwein_6months") && purchases.getPurchase("proplus_tankschwein_6months").getPurchaseState() == 1) {
                    PoibaseApp.getInstance().primaryGate.setEnabled(true);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    lastLoaded = "proplus_tankschwein_6months";
                    productSource = 2;
                }
                else {
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                }

                // Released only after both gates hold their final values, as in the first branch.
                PoibaseApp.getInstance().startLatch.countDown();
                // Nothing found means no recording and no server check, only the listener call.
                if(productSource == 0) {
                    if(this.manager.listener != null) this.manager.listener.onResult(null, null);
                }
                else {
                    // Found again through lastLoaded, which the matching branch has set, so
                    // purchases is known to be non-null here.
                    Purchase verify = this.purchases.getPurchase(lastLoaded);
                    // Same slot lookup as above: productSource 3 reads entries[2], and an empty
                    // slot is filled with no server call.
                    if(PurchaseUtils.sourceTable.entries[productSource - 1].source == null) {
                        PurchaseUtils.sourceTable.updateSource(verify.getOrderId(), productSource, verify.getPurchaseTime());
                    }
                    else {
                        String qid = verify.getOrderId();
                        SharedPreferences prefs = PreferencesHelper.getPreferences(this.manager.context);
                        // An order ID that has already passed the check ends the run early, after
                        // the listener is told.
                        if(prefs.getString("cockpitmode_last_qid", "").compareTo(qid) == 0) {
                            if(this.manager.listener != null) this.manager.listener.onResult(null, null);
                            return;
                        }
                        // The same suffix helper as in the first branch supplies the second
                        // argument of the server call.
                        String suffix = PurchaseUtils.getPurchaseSuffix(verify);
                        String shortName;
                        // Here the code also depends on the flavour for navigation products:
                        // productSource 3 sends 544 under six, 545 under eight and 541 under four.
                        // For example, productSource 2 under flavour four fails every earlier test
                        // and, because the flavour is four, ends at 470.
                        if(productSource == 3 && AppUtils.isVariantTwo()) shortName = "515";
                        else if(productSource == 3 && AppUtils.isVariantSix()) shortName = "544";
                        else if(productSource == 3 && AppUtils.isVariantEight()) shortName = "545";
                        else if(AppUtils.isVariantSix()) shortName = "475";
                        else if(AppUtils.isVariantEight()) shortName = "537";
                        else if(productSource == 3 && AppUtils.isVariantFour()) shortName = "541";
                        else if(!AppUtils.isOfflineVersion() && !AppUtils.isVariantFour()) shortName = "467"; else shortName = "470";
                        // Success stores the order ID and updates the table, while failure changes
                        // neither; the listener is notified in both cases.
                        boolean result = PoiApiClient.INSTANCE.verifyPurchase(shortName, suffix, verify);
                        if(result) {
                            prefs.edit().putString("cockpitmode_last_qid", verify.getOrderId()).apply();
                            PurchaseUtils.sourceTable.updateSource(verify.getOrderId(), productSource, verify.getPurchaseTime());
                        }
                        if(this.manager.listener != null) this.manager.listener.onResult(null, null);
                    }
                }
            }
        }
        else {
            // A query that did not return OK changes no gate and does not count down the start
            // latch; it only notifies the listener.
            Activation[] states = PurchaseUtils.prices;
            if(this.manager.listener != null) this.manager.listener.onResult(null, null);
        }
    }

    /**
     * Carries the one-off product's server check off the thread that runs the task. The secondary
     * gate is already on before this thread starts.
     */
    public static final class EndlessPurchaseThread extends Thread {
        public final Purchase purchase;
        public final SharedPreferences preferences;

        /**
         * Keeps the purchase to check and the preferences to update when the check passes.
         */
        public EndlessPurchaseThread(Purchase purchase, SharedPreferences preferences) {
            this.purchase = purchase;
            this.preferences = preferences;
        }

        @Override
        public final void run() {
            // Sends fixed arguments rather than a suffix computed from the purchase.
            boolean result = PoiApiClient.INSTANCE.verifyPurchase("462", "endless", this.purchase);
            // Only a successful check sets the flag; a failure writes nothing, so the next sync
            // starts another thread.
            if(result) {
                this.preferences.edit().putBoolean("cockpitmode_enabled", true).apply();
            }
        }
    }

    // Hands the purchases the server verified back to this task, whose manager acknowledges them.
    public static final class VerifyCallback implements PurchaseUtils.PurchaseListener {
        /**
         * The task that started the batch check, kept so that its manager and purchases can be
         * reached.
         */
        public final PurchaseSyncTask parent;

        public VerifyCallback(PurchaseSyncTask parent) {
            this.parent = parent;
        }
    }
}
