/*
 * TimerTask that clears a shown speed camera warning. When the timer fires, it moves to the main
 * thread, resets the overlay to its normal layout, removes the warning image and clears the
 * service's timer reference.
 */
package de.calrenix.poibase.services;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.TimerTask;

public final class ClearWarningTask extends TimerTask {

    public final PoiwarnerService service;
    public final ImageView imageView;

    @Override
    public final void run() {
        // Views may only be changed on the main thread, while TimerTask.run executes on the
        // timer's own thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (PoiwarnerService.overlayView != null) {
                    // Only overlay mode 2 hides the whole overlay; in other modes the overlay
                    // stays visible and only its layout and image are reset.
                    if (AppSettings.overlayShow == 2) {
                        PoiwarnerService.overlayView.setVisibility(View.INVISIBLE);
                    }

                    PoiwarnerService.overlayView.setWarningLayout(false);
                    if (imageView != null) {
                        imageView.setImageDrawable(null);
                    }
                }

                // This runs even when no overlay exists, so the service's timer reference is
                // always cleared once the task fires.
                synchronized (service.timerLock) {
                    service.timer = null;
                }
            }
        });
    }

    public ClearWarningTask(PoiwarnerService service, ImageView imageView) {
        super();
        this.service = service;
        this.imageView = imageView;
    }
}
