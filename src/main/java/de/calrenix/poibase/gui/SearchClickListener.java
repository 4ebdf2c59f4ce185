/*
 * Handles the address dialog's search button. It reads the field held by the
 * AddressDialogShowListener and shows an info dialog when the field is empty. Otherwise it passes
 * the text and the dialog to the owner's searchPlaces with default connectivity.
 */
package de.calrenix.poibase.gui;

import android.view.View;

import app.routing.AppUtils;

import com.here.android.mpa.search.Request;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class SearchClickListener implements View.OnClickListener {
    public final AddressDialogShowListener showListener;

    public SearchClickListener(AddressDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View View) {
        String input = this.showListener.text.getText().toString();
        // Only a zero length counts as empty, so input made of spaces is still searched.
        if(input.length() == 0) {
            AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.please_fillin_address));
        } else {
            this.showListener.dialogListener.clickListener.owner.searchPlaces(input, this.showListener.dialog, Request.Connectivity.DEFAULT);
        }

    }
}
