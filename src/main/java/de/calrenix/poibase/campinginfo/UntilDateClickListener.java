/*
 * Opens DatePickerFragment for the end date of a type 3 item, so the chosen date goes to
 * item.dates[1] and appears in the date_until field.
 */
package de.calrenix.poibase.campinginfo;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import app.ui.CampingCategory;

public final class UntilDateClickListener implements View.OnClickListener {
    public final CampingCategory item;
    public final EditText dateField;
    public final Activity activity;

    public UntilDateClickListener(CampingCategory item, EditText dateField, Activity activity) {
        this.item = item;
        this.dateField = dateField;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Datumsauswahl
        CampingInfoFilters.DatePickerFragment fragment = new CampingInfoFilters.DatePickerFragment();
        fragment.item = item;
        fragment.dateIndex = 1;
        fragment.dateField = dateField;
        DialogFragment newFragment = fragment;
        // Uses the tag datePicker2 instead of the start picker's datePicker; otherwise the setup
        // matches FromDateClickListener.
        newFragment.show(activity.getFragmentManager(), "datePicker2");
    }
}
