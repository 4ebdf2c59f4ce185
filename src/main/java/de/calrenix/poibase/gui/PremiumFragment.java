/*
 * Premium purchase fragment that, on each resume, shows the activity's progress indicator and asks
 * BillingManager for the product list and the owned SKUs. The result is posted to the activity's
 * UI thread through ProductListUpdater. It is dropped if the fragment no longer has an activity.
 * The view from onCreateView is kept in rootView.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.billing.BillingManager;
import app.billing.PurchaseUtils;
import de.calrenix.poibase.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PremiumFragment extends Fragment {
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public static final int placeholder;
    public View rootView;

    public final PurchaseCallback billingListener = new PurchaseCallback(this) {
    };

    public volatile boolean ready = false;

    static {
        placeholder = 0;
    }

    public PremiumFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PremiumActivity activity = (PremiumActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseActivity)getActivity()).showProgress(true);
        // A new listener on each resume; it receives the products and owned SKUs for this
        // fragment.
        BillingManager.launch(getActivity(), new ConsumeListener(this) {
            @Override
            public void onResult(final List products, final ArrayList ownedSkus) {
                Activity parentActivity = getActivity();
                // getActivity is null once the fragment is detached, so late billing results are
                // dropped instead of causing a crash.
                if (parentActivity != null) {
                    parentActivity.runOnUiThread(new ProductListUpdater(this, products, ownedSkus));
                }
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.premium_fragment, container, false);
        rootView = view;
        return view;
    }

    // Ends a purchase flow started from this screen.
    public static class PurchaseCallback implements PurchaseUtils.PremiumCallback {
        public final Fragment fragment;

        public PurchaseCallback(Fragment fragment) {
            this.fragment = fragment;
        }
    }

    // Receives the owned purchases and their acknowledgement results.
    public abstract static class ConsumeListener implements PurchaseUtils.PurchaseResultListener {
        /**
         * Fragment the results belong to; subclasses provide onResult.
         */
        public final PremiumFragment outer;

        public ConsumeListener(PremiumFragment outer) {
            this.outer = outer;
        }
    }
}
