/*
 * RouteStore save callback that posts the held accept result to the main thread for the
 * forwarder's delegate once saving finishes. It skips the post when there is no delegate.
 */
package app.routing;

import app.poi.data.RouteStore;

public final class ResultGate implements RouteStore.SaveCallback {
    public final ResultForwarder forwarder;
    public final Boolean accepted;

    public ResultGate(ResultForwarder forwarder, Boolean result) {
        this.forwarder = forwarder;
        this.accepted = result;
    }

    @Override
    public void onFinished() {
        if (forwarder.delegate != null) {
            AppUtils.runOnMainThread(new ResultPostRunnable(this));
        }
    }
}
