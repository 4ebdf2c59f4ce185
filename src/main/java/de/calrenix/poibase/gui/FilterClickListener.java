/*
 * Opens a single-choice dialog for picking the review filter on the ReviewDetails screen. The
 * current filterIndex seeds a shared AtomicInteger. ChoiceClickListener updates it on each tap and
 * OkClickListener reads it on confirm, so a choice only takes effect when OK is pressed. Cancel
 * leaves filterIndex untouched.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import app.routing.ChoiceDialogBuilder;

import java.util.concurrent.atomic.AtomicInteger;

public final class FilterClickListener implements View.OnClickListener {
    public final ReviewDetails reviewDetails;
    public final CharSequence[] sequences;
    public final Button filterButton;
    public final CirclePageIndicator indicator;

    @Override
    public void onClick(View view) {
        ReviewDetails details = this.reviewDetails;
        // A fresh holder for each dialog, so taps in a cancelled dialog never carry over into the
        // next one.
        AtomicInteger selection = new AtomicInteger(details.filterIndex);
        AlertDialog.Builder builder = new ChoiceDialogBuilder(details);
        AlertDialog.Builder titledBuilder = builder.setTitle(details.getString(R.string.filter));
        // Preselects the row of the current filter, e.g. 0 for the all-reviews entry.
        int checkedItem = selection.get();
        ChoiceClickListener choiceListener = new ChoiceClickListener(selection);
        titledBuilder.setSingleChoiceItems(this.sequences, checkedItem, choiceListener)
                .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new OkClickListener(this, selection))
                .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new CancelClickListener());
        builder.show();
    }

    public FilterClickListener(ReviewDetails reviewDetails, CharSequence[] sequences, Button filterButton, CirclePageIndicator indicator) {
        this.reviewDetails = reviewDetails;
        this.sequences = sequences;
        this.filterButton = filterButton;
        this.indicator = indicator;
    }
}
