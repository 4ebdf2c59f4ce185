/*
 * Picks the button to restyle from the owner's current activity: the new-POI button with navi
 * false on the main screen, or the report button with navi true on the cockpit screen. Both are
 * then passed to the activity's styleRouteButton.
 */
package app.ui2;

import android.widget.Button;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.BaseActivity;

import app.routing.AppUtils;

/**
 * Restyles the route button on the main or cockpit screen. It acts only in variant eight and while
 * the owner's activity is a BaseActivity.
 */
public final class ButtonStateUpdater implements Runnable {
    public final MapPoiController owner;

    public ButtonStateUpdater(MapPoiController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The weak reference may be cleared; instanceof is false for null, so a collected activity
        // skips the whole update.
        if (AppUtils.isVariantEight() && this.owner.activityRef.get() instanceof BaseActivity) {
            Boolean navi = null;
            Button btn = null;
            BaseActivity activity = (BaseActivity) this.owner.activityRef.get();
            if (AppUtils.isVariantEight()) {
                if (activity instanceof POIbaseMainActivity) {
                    navi = Boolean.valueOf(false);
                    btn = (Button) activity.findViewById(R.id.btn_newpoi);
                } else if (activity instanceof CockpitActivity) {
                    navi = Boolean.valueOf(true);
                    btn = (Button) activity.findViewById(R.id.btn_report);
                }
                // Any other activity type leaves both null, so nothing is styled.
                if (navi != null && btn != null) {
                    activity.styleRouteButton(btn, navi);
                }
            }
        }
    }
}
