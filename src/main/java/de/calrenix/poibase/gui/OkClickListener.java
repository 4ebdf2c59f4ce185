/*
 * Applies the filter chosen in the dialog when OK is pressed, using the shared selection and the
 * screen state held by FilterClickListener.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import com.viewpagerindicator.CirclePageIndicator;

import de.calrenix.poibase.R;
import app.routing.AppUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class OkClickListener implements DialogInterface.OnClickListener {
    public final AtomicInteger selection;
    public final FilterClickListener filterListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReviewDetails details = this.filterListener.reviewDetails;
        // Selections 1..5 map to star ratings 5..1 through 6 - selection, e.g. selection 2 checks
        // the four-star count. An empty bucket shows an error and keeps the old filter. Selection
        // 0 means all reviews and skips the check.
        if (this.selection.get() != 0 && details.poi.reviewCounts.getCount(6 - this.selection.get()) == 0) {
            AppUtils.showInfoDialogOnMain(String.format(details.getString(R.string.err_filter_reviews), 6 - this.selection.get()));
        } else {
            details.filterIndex = this.selection.get();
            CharSequence label = this.filterListener.sequences[details.filterIndex];
            this.filterListener.filterButton.setText(label);
            // Cached pages belong to the old filter, so they are dropped and the adapter is set
            // again to rebuild and recount the pages.
            details.cachedPages.clear();
            details.pagerAdapter.notifyDataSetChanged();
            details.pager.setAdapter(details.pagerAdapter);
            CirclePageIndicator indicator = this.filterListener.indicator;
            indicator.setCurrentItem(0);
            indicator.invalidate();
            details.pager.invalidate();
        }
    }

    public OkClickListener(FilterClickListener filterListener, AtomicInteger selection) {
        this.filterListener = filterListener;
        this.selection = selection;
    }
}
