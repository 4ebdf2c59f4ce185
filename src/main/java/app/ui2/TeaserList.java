/*
 * Holds three preset teaser items. Each pairs a drawable with a description string looked up
 * through the application instance and has an empty footer. TourProFragment reads them by
 * position.
 */
package app.ui2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;

public final class TeaserList extends ArrayList<TourProFragment.TourItem> {
    public TeaserList() {
        add(new TourProFragment.TourItem(R.drawable.diesel1, PoibaseApp.getInstance().getString(R.string.teaser_diesel_description), ""));
        add(new TourProFragment.TourItem(R.drawable.diesel2, PoibaseApp.getInstance().getString(R.string.teaser_diesel_description_2), ""));
        add(new TourProFragment.TourItem(R.drawable.diesel3, PoibaseApp.getInstance().getString(R.string.teaser_diesel_description_3), ""));
    }
}
