/*
 * Connects to Google Play Billing, checks each incoming purchase and tells whether a time-limited
 * license is still valid. The constructor builds a BillingClient with this object as its purchase
 * listener and starts the connection, and launch does this for a result listener. In
 * onPurchasesUpdated, each purchase's signature is checked against the static publicKey chosen at
 * class load. Verified purchases in the purchased state are acknowledged if needed, stored in
 * purchaseCache, and the outcome goes to callback. hasValidLicense works apart from any instance:
 * it reads an Inventory to test whether a listed purchase is still inside its validity window.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.routing.AppUtils;
import de.calrenix.poibase.services.AppSettings;
import security.BitUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BillingManager implements PurchasesUpdatedListener {
    public Context context = null;

    public BillingClient billingClient = null;

    public BillingCallback callback;

    public PurchaseUtils.PurchaseResultListener listener;

    /**
     * When true, hasValidLicense never shows the expiry dialog.
     */
    public static boolean licensed;
    public static String publicKey;

    /**
     * Not assigned in this class; it must be set before purchases arrive, or the put in
     * onPurchasesUpdated throws and the catch path runs.
     */
    public Inventory purchaseCache;

    static {
        // The first AppUtils check that passes picks the key. Inside do-while(false), continue
        // jumps to the false condition and leaves the loop, so later checks are skipped and the
        // final assignment runs only when none match.
        do {

            if (AppUtils.isVariantFour()) {
                publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_1";
                continue;
            }

            if (AppUtils.isOfflineVersion()) {
                publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_2";
                continue;
            }

            if (AppUtils.isVariantThreeOrSeven()) {
                publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_3";
                continue;
            }

            if (AppUtils.isVariantSix()) {
                publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_4";
                continue;
            }

            if (AppUtils.isVariantEight()) {
                publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_5";
                continue;
            }

            publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_6";
        } while (false);
    }

    public BillingManager(Context context, PurchaseListener purchaseListener) {
        billingClient = null;
        this.context = null;
        this.context = context;
        synchronized (this) {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            // setListener(this) sends every purchase update from this client to
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingConnectionListener(this, purchaseListener));
        }
    }


    public interface PurchaseListener {
        void onPurchaseResult(BillingManager billingManager, BillingResult result);
    }

    public interface BillingCallback {
        void onBillingResult(BillingResult result);
    }

    /**
     * Returns true as soon as one SKU in billingCache has a cached purchase younger than
     * licenseValidityYears. An empty billingCache returns false and shows no dialog, because
     * licenseExpired stays false.
     */
    public static boolean hasValidLicense(Context context, Inventory cache, ArrayList billingCache, int licenseValidityYears) {
        boolean hasValidPurchase = false;
        boolean licenseExpired = false;

        for(var SkuId : billingCache) {
            var purchaseData = cache.getPurchase((String) SkuId);
            var purchaseDate = new Date(purchaseData.getPurchaseTime());
            var validUntilDate = Calendar.getInstance();
            validUntilDate.setTime(purchaseDate);
            validUntilDate.add(Calendar.YEAR, licenseValidityYears);
            // Suppose a purchase was made two years ago. With a validity of 3 years, one year is
            // left, so the loop stops. With a validity of 1 year, it ran out a year ago, so the
            // purchase is marked expired and the next SKU is tried.
            if (!validUntilDate.before(Calendar.getInstance())) {
                hasValidPurchase = true;
                break;
            }
            licenseExpired = true;
        }
        // The dialog needs an expired purchase, no valid one, no licensed flag, the AppSettings
        // flag clear, and an Activity context.
        if (!AppUtils.hasPurchase() && !hasValidPurchase && licenseExpired && !licensed && context instanceof Activity && !AppSettings.abstractThirdBit262144.isFlagSet()) {
            AppUtils.runOnMainThread(new LicenseExpiryDialog(context));
        }
        return hasValidPurchase;
    }

    public static void launch(Context context, PurchaseUtils.PurchaseResultListener resultListener) {
        // This method does not keep the instance; any result reaches resultListener only through
        // PurchaseSetupCallback.
        new BillingManager(context, new PurchaseSetupCallback(context, resultListener));
    }

    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Code 0 is BillingResponseCode.OK. An OK result with a null list falls to the branch
        // below.
        if (list != null && billingResult.getResponseCode() == 0) {
            try {
                Iterator<Purchase> it = list.iterator();
                String str = null;

                while (it.hasNext()) {
                    var purchase = (Purchase) it.next();
                    var list2 = (ArrayList) purchase.getSkus();
                    // Purchases without any SKU are passed over entirely.
                    if (list2.size() > 0) {
                        String str2 = (String) list2.get(0);
                        // A purchase whose signature fails is neither acknowledged nor cached;
                        // only its SKU is remembered in str.
                        if (!BitUtils.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                            str = str2;
                            continue;
                        }
                        // State 1 is PurchaseState.PURCHASED, so pending purchases are not
                        // acknowledged or cached yet.
                        if (purchase.getPurchaseState() == 1) {

                            if (!purchase.isAcknowledged()) {
                                String token = purchase.getPurchaseToken();
                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }

                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(token).build();

                                // Acknowledgement runs asynchronously, and the cache entry below
                                // is written without waiting for it.
                                billingClient.acknowledgePurchase(params, new AcknowledgeListener());
                            }

                            this.purchaseCache.putPurchase((String) purchase.getSkus().get(0), purchase);
                        }
                    }
                }
                // Both paths pass the unchanged billingResult, so str only decides which return is
                // taken.
                if (str != null) {
                    BillingCallback billingCallback = this.callback;
                    if (billingCallback != null) {
                        ((BillingCallback) billingCallback).onBillingResult(billingResult);
                    }
                    return;
                }

                BillingCallback billingCallback = this.callback;
                if (billingCallback != null) {
                    ((BillingCallback) billingCallback).onBillingResult(billingResult);
                }
            } catch (Exception e) {
                // Any exception in the loop is logged, and the callback is still given the
                // original result.
                e.printStackTrace();
                BillingCallback billingCallback = this.callback;
                if (billingCallback != null) {
                    ((BillingCallback) billingCallback).onBillingResult(billingResult);
                }
                return;
            }
        } else if (billingResult.getResponseCode() == 0) {
            BillingCallback billingCallback = this.callback;
            if (billingCallback != null) {
                ((BillingCallback) billingCallback).onBillingResult(billingResult);
            }
        } else if (billingResult.getResponseCode() == 1) {
            // Code 1 is BillingResponseCode.USER_CANCELED.
            BillingCallback billingCallback = this.callback;
            if (billingCallback != null) {
                ((BillingCallback) billingCallback).onBillingResult(billingResult);
            }
        } else {
            // Every other response code goes to the callback in the same way.
            BillingCallback billingCallback = this.callback;
            if (billingCallback != null) {
                ((BillingCallback) billingCallback).onBillingResult(billingResult);
            }
        }
    }

    // Ignores the acknowledgement result.
    public static final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

        /**
         * The client calls this after each acknowledgePurchase request made in onPurchasesUpdated.
         */
        @Override
        public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    }
}
