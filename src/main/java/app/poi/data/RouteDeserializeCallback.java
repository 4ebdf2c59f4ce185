/*
 * Receives the result of one asynchronous route deserialization started by RouteLoader. It updates
 * the progress message, then finishes on a new thread. There it builds a RouteSegment between the
 * two waypoints, with name, description, route, length and traffic-free duration. It then
 * decrements the counter shared with RouteLoader, and the thread that brings it to zero wakes the
 * loader waiting on it.
 */
package app.poi.data;

import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteTta;

import de.calrenix.poibase.gui.BaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

import app.routing.PoiEditState;
import app.routing.RouteSegment;

public final class RouteDeserializeCallback implements Route.DeserializationCallback {
    /**
     * True when RouteLoader found a live activity and showed a progress dialog; only then is the
     * activity touched here.
     */
    public final boolean progressShown;
    /**
     * Shared with RouteLoader and used as its monitor; it holds the number of pending
     * deserializations plus RouteLoader's own guard count.
     */
    public final AtomicInteger remaining;
    public final String name;
    public final PoiEditState poi;
    public final PoiEditState nextPoi;
    public final String descr;

    public RouteDeserializeCallback(boolean progressShown, AtomicInteger remaining, String name, PoiEditState poi, PoiEditState nextPoi, String descr){
        this.progressShown = progressShown;
        this.remaining = remaining;
        this.name = name;
        this.poi = poi;
        this.nextPoi = nextPoi;
        this.descr = descr;
    }

    @Override
    public void onDeserializationComplete(final Route.DeserializationResult result) {
        final RouteDeserializeCallback rlis4 = this;

        if (rlis4.progressShown) {
            ((BaseActivity) BaseActivity.activityRef.get()).showMessage(null, 1, rlis4.progressShown ? 1 : 0);
        }

        new Thread(new Runnable() {
            public void run() {
                // The whole step holds the counter's monitor, which notifyAll needs, and it
                // matches the monitor RouteLoader waits on.
                synchronized(rlis4.remaining) {
                    String str = rlis4.name;
                    String sname;
                    // The segment is only built when deserialization succeeded.
                    if (result.error == Route.SerializerError.NONE) {
                        RouteSegment besel = new RouteSegment(poi, nextPoi);
                        besel.name = rlis4.name;
                        besel.description = rlis4.descr;
                        besel.setRoute(result.route);
                        // Length and duration are only set when the SDK delivered a route object.
                        if (result.route != null) {
                            besel.length = result.route.getLength();
                            RouteTta tt = result.route.getTtaExcludingTraffic(268435455);
                            // Duration stays unset when the SDK returns no time estimate.
                            if(tt != null) besel.duration = tt.getDuration();
                        }
                    }else{
                        sname = result.error.name();
                    }

                    // Only the final callback notifies; earlier ones just decrement.
                    if (rlis4.remaining.decrementAndGet() == 0) {
                        rlis4.remaining.notifyAll();
                    }
                }
            }
        }).start();
    }
}
