package app.routing;

import android.app.Activity;

import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.RouteActivity$RouteHandler$ConfirmCallback;

/**
 * On accept the route is saved first, and delegate hears onAccepted only after saving finishes, on
 * the main thread; rejection goes straight to delegate. A null delegate receives nothing.
 */
public final class ResultForwarder implements ConfirmDialog.ConfirmListener {

    public final ConfirmDialog.ConfirmListener delegate;
    public final Activity activity;

    public ResultForwarder(BaseActivity activity, RouteActivity$RouteHandler$ConfirmCallback delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onAccepted(Boolean result) {
        RouteManager.saveRoute(activity, true, true,
                true, new ResultGate(this, result));
    }

    @Override
    public void onRejected(Boolean result) {
        ConfirmDialog.ConfirmListener listener = delegate;
        if (listener != null) {
            listener.onRejected(result);
        }

    }
}
