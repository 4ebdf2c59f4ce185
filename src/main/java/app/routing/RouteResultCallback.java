/*
 * Car screen result listener that hands each result to a new worker thread running
 * RouteResultRunnable, so routing work stays off the thread that delivers the result.
 */
package app.routing;

import androidx.car.app.OnScreenResultListener;

public final class RouteResultCallback implements OnScreenResultListener {
    public final RouteRetryCallback outer;

    public RouteResultCallback(RouteRetryCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onScreenResult(Object result) {
        final Thread routingThread = new Thread(new RouteResultRunnable(this, result));
        routingThread.start();
    }
}
