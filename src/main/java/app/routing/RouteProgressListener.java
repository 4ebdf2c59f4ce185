/*
 * Receives CoreRouter progress and completion for one calculation. Progress is shown as a
 * percentage in an optional TextView and passed to the callback. The finished results and error,
 * together with the stored context, plan, id and callbacks, go to RouteManager.handleRouteResults
 * on a newly started thread, not on the thread that delivered the router's callback.
 */
package app.routing;

import android.content.Context;
import android.widget.TextView;

import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import java.util.List;

public final class RouteProgressListener implements CoreRouter.Listener {
    public final RouteManager.RouteCallback callback;
    public final Context context;
    public final TextView progressView;
    public final int requestId;
    public final RouteManager.RerouteMode resultCallback;
    public final RoutePlan routePlan;
    public final boolean useTraffic;

    public RouteProgressListener(Context context, RoutePlan routePlan, int requestId, RouteManager.RouteCallback callback, RouteManager.RerouteMode resultCallback, boolean useTraffic, TextView progressView) {
        this.context = context;
        this.routePlan = routePlan;
        this.requestId = requestId;
        this.callback = callback;
        this.resultCallback = resultCallback;
        this.useTraffic = useTraffic;
        this.progressView = progressView;
    }

    @Override
    public final void onProgress(int progress) {
        if (this.progressView != null) {
            // For example, 42 shows as "42%"; postInvalidate then requests a redraw and may be
            // called from any thread.
            this.progressView.setText(progress + "%");
            this.progressView.postInvalidate();
        }
        if (this.callback != null) {
            this.callback.onProgress(progress);
        }
    }

    @Override
    public final void onCalculateRouteFinished(List<RouteResult> list, RoutingError routingError) {
        routingError.name();
        // A new thread is started for each finished calculation, including the one after a retry
        // through RouteRetryCallback2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RouteManager.handleRouteResults(requestId, context, routePlan,
                        routingError, resultCallback, callback,
                        list, useTraffic);
            }
        }).start();
    }
}
