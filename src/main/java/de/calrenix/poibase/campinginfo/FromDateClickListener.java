/*
 * Opens DatePickerFragment for the start date of a type 3 item, so the chosen date is written to
 * item.dates[0] and shown in the date_from field.
 */
package de.calrenix.poibase.campinginfo;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import app.ui.CampingCategory;

public final class FromDateClickListener implements View.OnClickListener {
    public final CampingCategory item;
    public final EditText dateField;
    public final Activity activity;

    public FromDateClickListener(CampingCategory item, EditText dateField, Activity activity) {
        this.item = item;
        this.dateField = dateField;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Datumsauswahl
        CampingInfoFilters.DatePickerFragment fragment = new CampingInfoFilters.DatePickerFragment();
        fragment.item = item;
        fragment.dateIndex = 0;
        fragment.dateField = dateField;
        DialogFragment newFragment = fragment;
        // The fragment fields are set before show, because onCreateDialog reads item.dates at
        // dateIndex.
        newFragment.show(activity.getFragmentManager(), "datePicker");
    }
}
