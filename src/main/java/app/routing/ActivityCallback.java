/*
 * Confirm-dialog listener that recalculates the route through RouteManager2 when the user accepts,
 * then forwards each answer to a delegate if one is set; the shown constructor leaves delegate
 * null, so only the recalculation takes effect.
 */
package app.routing;

import android.app.Activity;

import de.calrenix.poibase.gui.BaseActivity;

public final class ActivityCallback implements ConfirmDialog.ConfirmListener {

    public final ConfirmDialog.ConfirmListener delegate;
    public final Activity activity;

    public ActivityCallback(final BaseActivity activity) {
        this.activity = activity;
        this.delegate = null;
    }

    @Override
    public void onPositive(final Boolean accepted) {
        RouteManager2.recalculateRoute(activity);

        if (delegate != null) {
            delegate.onPositive(accepted);
        }
    }

    @Override
    public void onNegative(Boolean result) {
        if (delegate != null) {
            delegate.onNegative(result);
        }
    }
}
