/*
 * Runs on a background thread to fetch one page of reviews for the ReviewDetails POI. It fills a
 * PoiQuery and runs it either through queryPois or through fetchPois; ReviewLoadCallback stores
 * the result in fragment.reviews. Once that call returns, it posts ShowReviewsRunnable to the UI
 * thread, or, when the fragment has no activity, only sets reviewsShown so that onViewCreated
 * renders the reviews later.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import app.poi.data.CampingPoi;
import app.poi.data.PoiQuery;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.ReviewDetails;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

public final class ReviewLoader implements Runnable {
    public final ReviewFragment fragment;
    public final View view;

    public ReviewLoader(ReviewFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void run() {
        PoiQuery query = new PoiQuery();
        query.attributes = "longitude";

        CampingPoi p = null;

        if (fragment.getActivity() instanceof ReviewDetails)
            p = ((ReviewDetails) this.fragment.getActivity()).poi;

        // Without a ReviewDetails poi, poiId is left unset on the query.
        if (p != null)
            query.poiId = Integer.toString(p.poiId);

        query.includeReviews = true;
        query.reviewsLimit = ReviewFragment.getPageCount(fragment);
        // Offset is the page index times the page size: page 2 with size 5 skips 10 reviews and
        // asks for 5.
        query.reviewsOffset = fragment.reviewId * ReviewFragment.getPageCount(fragment);

        // Filter index 0 means every rating; otherwise min and max are both 6 minus the index, so
        // index 1 keeps only 5-star reviews and index 5 keeps only 1-star reviews.
        if (ReviewFragment.getSelectedIndex(fragment) != 0) {
            query.reviewsMinRating = 6 - ReviewFragment.getSelectedIndex(fragment);
            query.reviewsMaxRating = 6 - ReviewFragment.getSelectedIndex(fragment);
        }
        
        query.reviewsCutoff = 1000000;
        boolean onlineCache = true;
        
        // queryPois is chosen only when offline POIs are enabled and the activity's offlineChecked
        // is true; every other case uses fetchPois.
        if (OnlineOffline.getInstance().isOfflinePois()) {
            if (fragment.getActivity() instanceof ReviewDetails)
                onlineCache = !((ReviewDetails) fragment.getActivity()).offlineChecked;
        }

        if (!onlineCache)
            PoibaseApp.getInstance().settings.queryPois(query, new ReviewLoadCallback(this), null);
        else
            PoibaseApp.getInstance().settings.fetchPois(query, new ReviewLoadCallback(this), null);

        Activity act = fragment.getActivity();

        // The view can only be touched on the UI thread, so rendering is posted there; with no
        // activity the flag defers rendering to the next onViewCreated.
        if (act != null)
            act.runOnUiThread(new ShowReviewsRunnable(this));
        else fragment.reviewsShown = true;
    }
}
