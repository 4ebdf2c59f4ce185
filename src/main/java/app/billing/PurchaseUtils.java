/*
 * Holds static billing state shared by the billing classes: the activations in prices, the loaded
 * shop products and a table of product sources with prices. Its helpers verify purchases on an
 * AsyncTask against the server and acknowledge the verified ones, pick a product source, read a
 * SKU's suffix, look up whether a product is activated and start a subscription purchase. prices
 * and shopProducts are also written from InAppPurchaseCallback, so their values depend on which
 * ran last.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import activation.Activation;
import app.poi.data.LocalizedNames;
import app.poi.data.OfflinePoiManager;
import app.poi.data.PoiApiClient;
import app.routing.AppUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.PremiumFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PurchaseUtils {
    /**
     * Null until activations are fetched; isPurchased then returns false for every product.
     */
    public static Activation[] prices;
    public static boolean hasPurchases;
    public static LocalizedNames[] shopProducts;
    public static final ProductSourceTable sourceTable = new ProductSourceTable();

    /**
     * onPostExecute casts the listener to VerifyCallback, so only that type may be passed here.
     */
    public static void verifyPurchases(ArrayList<Purchase> purchases, PurchaseSyncTask.VerifyCallback listener, Context context) {
        PurchaseVerifyTask task = new PurchaseVerifyTask();
        task.callback = listener;
        task.context = context;
        task.execute(purchases);
    }

    /**
     * Returns null when the primary gate's group is disabled. In variant two the entry comes from
     * ownership (purchase, then pro access, then the first entry). Otherwise the lowest-priced
     * entry with a source wins, and the strict comparison keeps the earlier entry on ties.
     * Example: {"a", 500}, {null, 100}, {"c", 400} gives "c", because the null source is skipped.
     */
    public static String selectCheapestSource() {
        ProductSourceTable productSourceTable = sourceTable;
        String source = null;
        if (PoibaseApp.getInstance().primaryGate.isGroupEnabled(false)) {
            if (AppUtils.isVariantTwo()) {
                ProductSourceTable.SourceEntry[] sourceEntryArr = productSourceTable.entries;
                if (AppUtils.hasPurchase()) {
                    return sourceEntryArr[2].source;
                }
                return AppUtils.hasProAccess() ? sourceEntryArr[1].source : sourceEntryArr[0].source;
            }
            long j = Long.MAX_VALUE;
            for (ProductSourceTable.SourceEntry sourceEntry : productSourceTable.entries) {
                if (sourceEntry.source != null && sourceEntry.price < j) {
                    source = sourceEntry.source;
                    j = sourceEntry.price;
                }
            }
        }
        return source;
    }

    public static String getPurchaseSuffix(Purchase purchase) {
        int iLastIndexOf;
        // Text after the last underscore of the first SKU: "cockpit_eu_12m" gives "12m"; a null
        // purchase, no underscore or an underscore only at index 0 gives "".
        return (purchase == null || (iLastIndexOf = purchase.getSkus().get(0).lastIndexOf("_")) <= 0) ? "" : purchase.getSkus().get(0).substring(iLastIndexOf + 1);
    }

    public static boolean isPurchased(String str) {
        Activation[] activations = prices;
        if (activations == null) {
            return false;
        }
        for (Activation activation : activations) {
            // The first activation whose b equals the name decides the result, which is true only
            // when its c is "1"; a null name throws here once prices holds any activations.
            if (str.equals((String) activation.b)) {
                return ((String) activation.c).equals("1");
            }
        }
        return false;
    }

    public static void startPurchase(Activity activity, String str, PremiumFragment.PurchaseCallback purchaseCallback) {
        // The manager is not kept here; PurchaseFlowStarter receives it through onPurchaseResult.
        new BillingManager(activity, new PurchaseFlowStarter(activity, str, purchaseCallback));
    }

    public static final class PurchaseVerifyTask extends AsyncTask<ArrayList<Purchase>, Void, List<Purchase>> {
        public PurchaseListener callback;
        public Context context;
        /**
         * Collects one error text per purchase that fails verification and is shown as a single
         * toast afterwards.
         */
        public String message = "";
        public boolean showNewDataMessage = false;

        @Override
        @SafeVarargs
        public final List<Purchase> doInBackground(ArrayList<Purchase>... arrayListArr) {
            // Only the first argument list is processed.
            ArrayList<Purchase> arrayList = arrayListArr[0];
            ArrayList<Purchase> verified = new ArrayList<>();
            Iterator<Purchase> it = arrayList.iterator();
            while (it.hasNext()) {
                Purchase purchase = it.next();
                String purchaseSuffix = PurchaseUtils.getPurchaseSuffix(purchase);
                // shop product id matching the sku family
                String productId = purchase.getSkus().get(0).contains("cockpit_eu_") ? "450" : purchase.getSkus().get(0).contains("cockpit_") ? "462" : "";
                // Only purchased purchases (state 1) are checked. The rest are neither verified nor
                // reported.
                if (purchase.getPurchaseState() == 1) {
                    PoiApiClient poiApiClient = PoiApiClient.INSTANCE;
                    if (poiApiClient.verifyPurchase(productId, purchaseSuffix, purchase)) {
                        verified.add(purchase);
                        // The first verified product 450 clears the flagged POIs once and turns on
                        // the new-data toast; later ones skip this.
                        if (!this.showNewDataMessage && productId.compareToIgnoreCase("450") == 0) {
                            this.showNewDataMessage = true;
                            OfflinePoiManager.clearFlaggedPois(PoibaseApp.getInstance().getApplicationContext());
                        }
                    } else {
                        if (poiApiClient.purchaseLog != null) {
                            this.message += poiApiClient.purchaseLog;
                        }
                        // Each failure appends the error text, SKU, order id, purchase time and
                        // token, ending with " / ".
                        this.message += this.context.getString(R.string.str_poibaseshop_errbuy) + " " + purchase.getSkus().get(0) + " " + purchase.getOrderId() + " " + purchase.getPurchaseTime() + " " + purchase.getPurchaseToken() + " / ";
                    }
                }
            }
            // Activations are refreshed only when at least one purchase was verified.
            if (verified.size() > 0) {
                PurchaseUtils.prices = PoiApiClient.INSTANCE.fetchActivations();
            }
            return verified;
        }

        @Override
        public final void onPostExecute(List<Purchase> list) {
            PurchaseListener purchaseListener = this.callback;
            if (purchaseListener != null) {
                PurchaseSyncTask.VerifyCallback handler = (PurchaseSyncTask.VerifyCallback) purchaseListener;
                // Every collector shares this counter, which starts at the number of verified
                // purchases, and the same result list.
                AtomicInteger atomicInteger = new AtomicInteger(list.size());
                ArrayList arrayList = new ArrayList(list.size());
                for (Purchase purchase : list) {
                    String token = purchase.getPurchaseToken();
                    // A missing token throws on the UI thread and stops the remaining
                    // acknowledgements.
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                    BillingClient billingClient = handler.parent.manager.billingClient;
                    PurchaseResultCollector purchaseResultCollector = new PurchaseResultCollector(handler.parent, arrayList, atomicInteger, list);
                    // If the client is not ready, the collector gets SERVICE_DISCONNECTED at once
                    // and the loop continues.
                    billingClient.acknowledgePurchase(params, purchaseResultCollector);
                }
            }
            // Error text takes precedence: if any verification failed, the new-data toast is not
            // shown.
            if (!this.message.equals("")) {
                Toast.makeText(this.context, this.message, 1).show();
            } else if (this.showNewDataMessage) {
                Toast.makeText(PoibaseApp.getInstance().getApplicationContext(), R.string.new_datasource_redownload_all, 1).show();
            }
        }
    }

    public interface PremiumCallback {
    }

    public interface PurchaseListener {
    }

    public interface PurchaseResultListener {
        void onResult(List<Purchase> list, ArrayList<BillingResult> arrayList);
    }

    public interface ShopProductsCallback {
        void onProductsLoaded(LocalizedNames[] products);
    }

    /**
     * Keeps a source string and price for each of the three product kinds, read by
     * selectCheapestSource.
     */
    public static final class ProductSourceTable {
        /**
         * One entry per product kind 1..3 (endless, subscription, navigation).
         */
        public final SourceEntry[] entries = new SourceEntry[3];

        public ProductSourceTable() {
            int i = 0;
            while (true) {
                SourceEntry[] sourceEntryArr = this.entries;
                if (i >= sourceEntryArr.length) {
                    return;
                }
                sourceEntryArr[i] = new SourceEntry();
                i++;
            }
        }

        // the kind is 1-based; entries are indexed by kind - 1
        public final void updateSource(String str, int i, long j) {
            // Kind 0 throws NullPointerException; a kind above 3 or below 0 fails on the array
            // index.
            if (i == 0) {
                throw null;
            }
            SourceEntry[] sourceEntryArr = this.entries;
            String str2 = sourceEntryArr[i - 1].source;
            if (str2 != null && str != null) {
                if (i == 0) {
                    throw null;
                }
                // An unchanged source returns early, so the new price is dropped and
                // ensureAuthenticated is not called; "x" then "x" with a different price keeps the
                // old price.
                if (str2.compareTo(str) == 0) {
                    return;
                }
            }
            if (i == 0) {
                throw null;
            }
            SourceEntry sourceEntry = sourceEntryArr[i - 1];
            // A null source is stored too, and selectCheapestSource then skips that entry.
            sourceEntry.source = str;
            if (i == 0) {
                throw null;
            }
            sourceEntry.price = j;
            // Runs after every actual change of source.
            PoibaseApp.getInstance().settings.ensureAuthenticated(true);
        }

        public static final class SourceEntry {
            public String source = null;
            public long price = 0L;
        }
    }
}
