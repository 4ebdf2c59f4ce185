package petrol.routing;

import app.poi.data.PriceParser;
import app.routing.AppUtils;

/**
 * Colours the route of a price entry once more when it is there: a station's route may still be
 * calculating while its section is filled. Waits up to ten seconds for it.
 */
public final class RouteColorizer implements Runnable {
    public final PetrolRouteInfo info;
    public final int color;
    public final PriceParser.PriceEntry entry;

    public RouteColorizer(PetrolRouteInfo info, int color, PriceParser.PriceEntry entry) {
        this.info = info;
        this.color = color;
        this.entry = entry;
    }

    @Override
    public void run() {
        if (entry == null) {
            return;
        }
        for (int i = 0; i < 20 && entry.route == null; i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (entry.route != null) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (info.mapRoutes != null) {
                        info.colorRoute(entry, color);
                    }
                    info.updateMap();
                }
            });
        }
    }
}
