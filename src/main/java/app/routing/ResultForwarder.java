package app.routing;

import android.app.Activity;

import de.calrenix.poibase.gui.BaseActivity;

/**
 * On accept the route is saved first, and delegate hears onPositive only after saving finishes, on
 * the main thread; rejection goes straight to delegate. A null delegate receives nothing.
 */
public final class ResultForwarder implements ConfirmDialog.ConfirmListener {

    public final ConfirmDialog.ConfirmListener delegate;
    public final Activity activity;

    public ResultForwarder(BaseActivity activity, ConfirmDialog.ConfirmListener delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onPositive(Boolean result) {
        RouteManager.resetSession(activity, true, true,
                true, new ResultGate(this, result));
    }

    @Override
    public void onNegative(Boolean result) {
        ConfirmDialog.ConfirmListener listener = delegate;
        if (listener != null) {
            listener.onNegative(result);
        }

    }
}
