/*
 * On click, opens the TourProVersion screen. The intent uses the fragment's activity as context
 * and is started through the fragment.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.PremiumFragment;
import de.calrenix.poibase.gui.TourProVersion;

public final class TourProClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public TourProClickListener(PremiumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The cast requires the host activity to be a BaseActivity.
        BaseActivity activity = (BaseActivity) this.fragment.getActivity();
        Intent proIntent = new Intent(activity, TourProVersion.class);
        this.fragment.startActivity(proIntent);
    }
}
