/*
 * Builds the ordered tour pages at construction: first, second and third teaser for every build,
 * with the camping version adding an extra page after the first and a fourth teaser at the end,
 * giving three or five pages.
 */
package app.ui2;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;

public final class TourPageList extends ArrayList<TourProVersionFragment.TourPage> {
    public TourPageList() {
        // Texts come from the application instance, so it must exist before construction; every
        // footer is empty.
        add(new TourProVersionFragment.TourPage(R.drawable.teaserfirstscreen, PoibaseApp.getInstance().getString(R.string.TeaserFirstScreen), ""));
        if (AppUtils.isCampingVersion()) {
            add(new TourProVersionFragment.TourPage(R.drawable.teaserfirstscreen_2, PoibaseApp.getInstance().getString(R.string.TeaserFirstScreen_2), ""));
        }
        add(new TourProVersionFragment.TourPage(R.drawable.teasersecondscreen, PoibaseApp.getInstance().getString(R.string.TeaserSecondScreen), ""));

        add(new TourProVersionFragment.TourPage(R.drawable.teaserthirdscreen, PoibaseApp.getInstance().getString(R.string.TeaserThirdScreen), ""));
        if (AppUtils.isCampingVersion()) {
            add(new TourProVersionFragment.TourPage(R.drawable.teaserfourthscreen, PoibaseApp.getInstance().getString(R.string.TeaserFourthScreen), ""));
        }
    }
}
