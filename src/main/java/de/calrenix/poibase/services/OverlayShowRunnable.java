/*
 * Main-thread task that makes the shared overlay visible, if it exists at that moment.
 */
package de.calrenix.poibase.services;

import android.view.View;

public final class OverlayShowRunnable implements Runnable {
    @Override
    public final void run() {
        View view = PoiwarnerService.overlayView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
