/*
 * Receives the shop product list from PurchaseUtils and adjusts the premium fragment's views. When
 * products arrive it may reveal privacy links, then shows or hides buy buttons, registered icons
 * and detail panels according to which app gate is monitored, wires click listeners, may tap the
 * navi plus button automatically and sends a license update for most variants. Whether or not
 * products arrived, it finally counts down the fragment's readyLatch, clears ready and hides the
 * host's progress indicator, so waiters are released even on an empty or null result.
 */
package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.PurchaseUtils;
import app.poi.data.LocalizedNames;
import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.PremiumActivity;
import de.calrenix.poibase.gui.PremiumFragment;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.StoreLinkClickListener;
import de.calrenix.poibase.services.AppSettings;

public final class PremiumViewUpdater implements PurchaseUtils.ShopProductsCallback {

    /**
     * Its rootView holds every view looked up below and is read without a null check, so it must
     * be set before products load.
     */
    public final PremiumFragment fragment;

    @Override
    public void onProductsLoaded(final LocalizedNames [] namesAndPrice) {
        // A null or empty product array skips all view changes and goes straight to the release
        // steps at the end.
        if (namesAndPrice != null && namesAndPrice.length > 0) {
            final app.outline.c_2 credentials = AppSettings.loadCredentials();
            // Privacy links are revealed only when loadCredentials returns an object and b() on it
            // returns false.
            if (credentials != null && !credentials.b()) {
                Context context = fragment.getActivity();
                // A detached fragment has no activity, so the application instance supplies the
                // resources instead.
                if (context == null) {
                    context = PoibaseApp.getInstance();
                }
                if (context != null) {
                    // The second label is resolved by name at runtime; getIdentifier returns 0
                    // when no such id exists, and the null check below then skips it.
                    int [] privacyInfoLabels = new int [] {
                            R.id.privacy_information,
                            context.getResources().getIdentifier("privacy_information_2", "id", PoibaseApp.getInstance().getApplicationInfo().packageName)
                    };

                    for (int i=0; i<privacyInfoLabels.length;++i) {
                        final TextView textView = fragment.rootView.findViewById(privacyInfoLabels[i]);
                        if (textView != null) {
                            textView.setVisibility(View.VISIBLE);
                            // Each revealed label opens the privacy text when tapped.
                            textView.setOnClickListener(new PrivacyPolicyClickListener(fragment));
                        }
                    }
                }
            }

            final LinearLayout proInfos = fragment.rootView.findViewById(R.id.cockpit_price_infos);
            final LinearLayout proPlusInfos = fragment.rootView.findViewById(R.id.pro_plus_detail_infos);
            final LinearLayout navPlusInfos = fragment.rootView.findViewById(R.id.cockpit_plus_navi_detail_infos);
            final ImageView registeredIconPro = fragment.rootView.findViewById(R.id.registered_sign);
            final ImageView registeredIconProPlus = fragment.rootView.findViewById(R.id.registered_sign_plus);
            final ImageView registeredIconNaviPlus = fragment.rootView.findViewById(R.id.registered_sign_navi_plus);
            final Button buyPro = fragment.rootView.findViewById(R.id.buy_cockpit_plus);
            final Button buyNaviPlus = fragment.rootView.findViewById(R.id.buy_cockpit_plus_navi);
            final Button buyOldButton = fragment.rootView.findViewById(R.id.buy_cockpit);
            // Each of these views may be absent from the layout, so the gate branches test every
            // one before use.
            final Button showPros = fragment.rootView.findViewById(R.id.show_pros);
            if (showPros != null) {
                showPros.setOnClickListener(new TourProClickListener(fragment));
            }
            // Offline builds and variants three or seven skip the gate handling and only link the
            // pro button to the store.
            if (!AppUtils.isOfflineVersion() && !AppUtils.isVariantThreeOrSeven()) {
                // Gates are checked from tertiary down: a monitored tertiary gate hides every buy
                // option, tour button and detail panel and shows all three registered icons.
                if (PoibaseApp.getInstance().tertiaryGate.isMonitored()) {
                    if (buyOldButton != null) {
                        buyOldButton.setVisibility(View.GONE);
                    }
                    if (buyPro != null) {
                        buyPro.setVisibility(View.GONE);
                    }
                    if (buyNaviPlus != null) {
                        buyNaviPlus.setVisibility(View.GONE);
                    }
                    if (showPros != null) {
                        showPros.setVisibility(View.GONE);
                    }
                    if (registeredIconPro != null) {
                        registeredIconPro.setVisibility(View.VISIBLE);
                    }
                    if (registeredIconProPlus != null) {
                        registeredIconProPlus.setVisibility(View.VISIBLE);
                    }
                    if (registeredIconNaviPlus != null) {
                        registeredIconNaviPlus.setVisibility(View.VISIBLE);
                    }
                    if (proInfos != null) {
                        proInfos.setVisibility(View.GONE);
                    }
                    if (proPlusInfos != null) {
                        proPlusInfos.setVisibility(View.GONE);
                    }
                    if (navPlusInfos != null) {
                        navPlusInfos.setVisibility(View.GONE);
                    }
                } else {

                    // With the primary gate monitored, the old and pro buttons are hidden while
                    // navi plus stays buyable, and the pro and pro plus icons are shown.
                    if (PoibaseApp.getInstance().primaryGate.isMonitored()) {
                        if (buyOldButton != null) {
                            buyOldButton.setVisibility(View.GONE);
                        }
                        if (buyPro != null) {
                            buyPro.setVisibility(View.GONE);
                        }
                        if (buyNaviPlus != null) {
                            buyNaviPlus.setVisibility(View.VISIBLE);
                        }
                        if (showPros != null) {
                            showPros.setVisibility(View.VISIBLE);
                        }
                        if (registeredIconPro != null) {
                            registeredIconPro.setVisibility(View.VISIBLE);
                        }
                        if (registeredIconProPlus != null) {
                            registeredIconProPlus.setVisibility(View.VISIBLE);
                        }
                        if (proInfos != null) {
                            proInfos.setVisibility(View.GONE);
                        }
                    } else if (PoibaseApp.getInstance().secondaryGate.isMonitored()) {
                        if (buyOldButton != null) {
                            buyOldButton.setVisibility(View.GONE);
                        }
                        if (buyPro != null) {
                            buyPro.setVisibility(View.VISIBLE);
                        }
                        if (buyNaviPlus != null) {
                            buyNaviPlus.setVisibility(View.VISIBLE);
                        }
                        if (showPros != null) {
                            showPros.setVisibility(View.VISIBLE);
                        }
                        if (registeredIconPro != null) {
                            registeredIconPro.setVisibility(View.VISIBLE);
                        }
                    }
                    // has no pro gate
                    if (buyPro != null) {
                        // The pro listener is attached whenever the tertiary gate is not
                        // monitored, even when a branch above hid the button.
                        buyPro.setOnClickListener(new PremiumClickListener(fragment));
                    }
                }
                if (buyNaviPlus != null) {
                    // Navi plus tap handling likewise depends only on the tertiary gate.
                    if (!PoibaseApp.getInstance().tertiaryGate.isMonitored()) {
                        buyNaviPlus.setOnClickListener(new PlusNaviClickListener(fragment));
                    }
                }
            } else {
                buyPro.setOnClickListener(new StoreLinkClickListener(fragment));
            }

            // Runs after the gate branches, so outside the camping version the tour button stays
            // hidden even when a gate made it visible.
            if (!AppUtils.isCampingVersion()) {
                if (showPros != null) {
                    showPros.setVisibility(View.GONE);
                }
            }
            if (buyNaviPlus != null) {
                // If PremiumActivity was opened with buyProPlus set, navi plus is tapped
                // automatically after 500 ms and ClickButtonRunnable clears the flag so it fires
                // once. new Handler() binds to the looper of the calling thread, so this callback
                // must run on a thread that has one.
                if (fragment.getActivity() instanceof PremiumActivity
                        && ((PremiumActivity) fragment.getActivity()).buyProPlus) {
                    final PremiumActivity activity = (PremiumActivity) fragment.getActivity();
                    new Handler().postDelayed(new ClickButtonRunnable(buyNaviPlus, activity), 500L);
                }
            }

            // The license update is sent for every build except offline and variants four and six.
            if (!AppUtils.isOfflineVersion() && !AppUtils.isVariantFour() && !AppUtils.isVariantSix()) {
                PoibaseApp.getInstance().sendLicenseUpdate();
            }
        }
        // Counting down releases any thread waiting on the latch, and this is reached for empty
        // results too.
        fragment.readyLatch.countDown();
        fragment.ready = false;
        // The host activity must be a BaseActivity, or the cast fails.
        if (fragment.getActivity() != null) {
            ((BaseActivity)fragment.getActivity()).showProgress(false);
        }

    }

    public PremiumViewUpdater(final PremiumFragment fragment) {
        this.fragment = fragment;
    }

}
