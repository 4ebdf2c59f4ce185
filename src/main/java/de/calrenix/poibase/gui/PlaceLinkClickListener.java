/*
 * Handles a choice in a dialog of place results. The chosen link's position becomes the shared
 * search position and the radius circle is redrawn. A search is scheduled if one was requested,
 * and the search lock is released.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import com.here.android.mpa.search.DiscoveryResultPage;

import geo.GeoPoint;

public final class PlaceLinkClickListener implements DialogInterface.OnClickListener {
    public final SearchTask owner;
    public final DiscoveryResultPage page;

    public PlaceLinkClickListener(SearchTask owner, DiscoveryResultPage page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index into this page's place links.
        SearchActivity.searchPosition = new GeoPoint(page.getPlaceLinks().get(which).getPosition());
        owner.searchActivity.searchForm.updateRadiusCircle();
        if (owner.searchActivity.searchRequested) {
            owner.searchActivity.scheduleSearch();
        }
        owner.searchActivity.searchLock.release();
    }
}
