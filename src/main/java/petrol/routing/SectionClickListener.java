/*
 * Click handler for a price section that toggles the section's choose-destination panel and moves
 * the map to match. Opening first closes an open panel elsewhere, then zooms to the station and
 * attaches a RouteStartListener to the panel's button. Closing zooms back to the whole route of
 * the selector. The stored section, frame, station and activity are what RouteStartListener later
 * reads through its outer reference.
 */
package petrol.routing;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.POIbaseMainActivity;

import app.routing.RouteManager;
import app.poi.data.PriceParser;

public final class SectionClickListener implements View.OnClickListener {
    final LinearLayout l;
    final FrameLayout layout;
    final PriceParser.PriceEntry nextStation;
    final POIbaseMainActivity activity;
    final PetrolRouteInfo outer;

    public SectionClickListener(PetrolRouteInfo outer, LinearLayout l, FrameLayout layout, PriceParser.PriceEntry nextStation, POIbaseMainActivity activity, double minTotalCosts, double maxTotalCosts) {
        this.outer = outer;
        this.l = l;
        this.layout = layout;
        this.nextStation = nextStation;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	ViewRect viewRect;
        LinearLayout chooseDestinationSection = l.findViewById(R.id.section_choose_dst);

        // GONE means the panel is closed, so this click opens it; any other visibility closes it.
        if (chooseDestinationSection.getVisibility() == View.GONE) {
            // Runs while this panel is still GONE, so it closes an open panel in another section,
            // not this one.
            PetrolRouteInfo.hideChooseDestination(layout);

            // Stays 0 when there is no active map route, which leads to the full-route zoom below.
            int activeRouteLength = 0;

            if (RouteManager.getActiveMapRoute() != null && RouteManager.getActiveMapRoute().getRoute() != null) {
                activeRouteLength = RouteManager.getActiveMapRoute().getRoute().getLength();
            }

            Button button = chooseDestinationSection.findViewById(R.id.btn_choose_dst);

            chooseDestinationSection.setVisibility(View.VISIBLE);

            // zoom in depending on the length of the active route
            GeoBoundingBox box;

            // An active route length of 30 or less, including none, zooms to the station's whole
            // route. Longer ones zoom to a 2000 by 2000 box around the station.
            if (activeRouteLength <= 30) {
                // show the whole route to the price point
                box = nextStation.route.getRoute().getBoundingBox();
            } else {
                // price point is close to route
                box = new GeoBoundingBox(nextStation.getPosition(), 2000, 2000);
            }

            // Same 150-pixel margin on every side as in onResultsReady.
            viewRect = new ViewRect(150, 150, activity.map.getWidth() - 300, activity.map.getHeight() - 300);
            if (box != null) {
                activity.map.zoomTo(box, viewRect, Map.Animation.BOW, -1);
            }

            // Each opening sets a new listener that replaces the button's previous one.
            button.setOnClickListener(new RouteStartListener(this));
        } else {
            chooseDestinationSection.setVisibility(View.GONE);

            // Closing zooms back to the selector's route only when it has a bounding box.
            if (outer.route.getBoundingBox() != null) {
                viewRect = new ViewRect(150, 150, activity.map.getWidth() - 300, activity.map.getHeight() - 300);
                activity.map.zoomTo(outer.route.getBoundingBox(), viewRect, Map.Animation.BOW, -1);
            }
        }
    }
}
