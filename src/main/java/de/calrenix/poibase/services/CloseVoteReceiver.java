/*
 * PoiwarnerService.onCreate registers this receiver for the local "close_vote" broadcast. On
 * receipt it hides the shared overlay's vote buttons; it does nothing while no overlay exists.
 */
package de.calrenix.poibase.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui2.OverlayWidget;

/**
 * Receives the "close_vote" broadcast and hides the overlay's vote buttons.
 */
public final class CloseVoteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        OverlayWidget overlay = PoiwarnerService.overlayView;
        if (overlay != null) {
            overlay.setVoteButtonsVisible(false);
        }
    }
}
