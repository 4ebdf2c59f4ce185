/*
 * Handles a tap on a search-result row. It stores the chosen place in the last-destinations
 * database, then shows it as a destination marker through RouteManager. names and results are
 * parallel lists indexed by the tapped position.
 */
package app.routing;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.here.android.mpa.mapping.Map;

import app.poi.data.CampingPoi;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.MapPoiController;

import java.util.ArrayList;

public final class SearchResultClickListener implements AdapterView.OnItemClickListener
{

    public final ArrayList<CampingPoi> results;

    public final ArrayList<ListDialogBuilder.Item> names;

    public final BaseActivity activity;

    public final Map map;

    public final MapPoiController settings;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        String name = (names.get(i)).title;
        int routeFlags = 0;
        // A result whose externalId equals "-1_disc" is sent with route flags Integer.MAX_VALUE;
        // all others use 0.
        if (results.get(i).externalId != null && results.get(i).externalId.compareTo("-1_disc") == 0) {
            routeFlags = Integer.MAX_VALUE;
        }
        // The stored entry uses the row title plus a newline and the detail line, stamped with the
        // current time; without an activity, the application context opens the database.
        Context context = activity;
        if (context == null) {
            context = PoibaseApp.getInstance();
        }
        (new LastDestinationDb(context)
        ).insertDestination(LastDestinationDb.createDestination(results.get(i).getCoordinate().getLongitude(),
                results.get(i).getCoordinate().getLatitude(),
                name
                        + "\n" + names.get(i).detail,
                System.currentTimeMillis()));
        // The flag argument is true unless the activity is a CockpitActivity, and the reroute mode
        // is YES only for variant eight.
        RouteManager.showDestinationMarker(activity, map, settings,
                results.get(i).getCoordinate(), name, routeFlags, !(activity instanceof CockpitActivity),
                (AppUtils.isVariantEight()) ? RouteManager.RerouteMode.YES : RouteManager.RerouteMode.NO);
    }

    public SearchResultClickListener(ArrayList<ListDialogBuilder.Item> names, ArrayList<CampingPoi> pois,
                                     BaseActivity context, Map map, MapPoiController settings) {
        this.names = names;
        this.results = pois;
        this.activity = context;
        this.map = map;
        this.settings = settings;
    }
}
