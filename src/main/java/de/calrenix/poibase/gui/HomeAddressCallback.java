/*
 * Handles the answer to the home-address confirmation dialog shown by DestinationClickListener:
 * the positive answer opens SearchMenuActivity from the search result activity, and the negative
 * answer does nothing.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;

import app.routing.ConfirmDialog;

public final class HomeAddressCallback implements ConfirmDialog.ConfirmListener {
    public final DestinationClickListener clickListener;

    public HomeAddressCallback(final DestinationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPositive(Boolean yes) {
        final Intent intent = new Intent(clickListener.adapter.activity, SearchMenuActivity.class);
        clickListener.adapter.activity.startActivity(intent);
    }

    @Override
    public void onNegative(Boolean yes) {
    }
}
