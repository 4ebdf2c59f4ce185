/*
 * Filters repeated GPS status codes and announces a found or lost signal by voice. Codes 1 and 2
 * are tracked in lastCategory, and codes 3 and 4 in lastSignal. Each new code that passes the
 * filter may start a short-lived thread. That thread waits for navigation speech to end and then
 * announces only if the code is still the latest and was not the last one announced. The three
 * volatile fields are shared between the caller and these threads.
 */
package app.routing;

import app.ui2.NavigationListeners;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import java.util.LinkedList;

/**
 * Tracks GPS signal changes and announces a found or lost signal.
 */
public final class GpsSignalTracker {

    /**
     * Holds the last of codes 1 or 2. It is kept apart from lastSignal, so a 1 or 2 never
     * overwrites the found/lost state.
     */
    public volatile int lastCategory;
    /**
     * Only ever set to 3 or 4 after starting at -1. Threads started for codes 1 or 2 therefore
     * always exit at the lastSignal check.
     */
    public volatile int lastSignal = -1;

    /**
     * Initialised from lastSignal, which is declared above it, so it starts at -1.
     */
    public volatile int announcedSignal = lastSignal;

    /**
     * Becomes true on the first code 3. Until then every update returns early.
     */
    public boolean started = false;

    public GpsSignalTracker()
    {
        new LinkedList<>();
    }

    public void updateSignal(final int signal)
    {
        // A repeated code returns before any announcement logic. Codes other than 1 to 4 change no
        // state but still fall through to the checks below.
        if(signal == 1)
        {
            if(lastCategory == 1)
                return;

            lastCategory = signal;
        }
        else if(signal == 2)
        {
            if(lastCategory == 2)
                return;

            lastCategory = signal;
        }
        else if(signal == 3)
        {
            if(lastSignal == 3)
                return;

            lastSignal = signal;
        }
        else if(signal == 4)
        {
            if(lastSignal == 4)
                return;

            lastSignal = signal;
        }

        // Nothing is announced until the first signal has been found
        if(!started)
        {
            // The first found signal only sets started and is not announced. Example: 4, 3, 4
            // announces only the final 4.
            if(lastSignal == 3)
                started = true;

            return;
        }

        if(AppSettings.showGpsFix.isFlagSet())
        {
            // While the service is running and PoiwarnerService.alertSent is still false, nothing
            // is announced.
            if(!PoiwarnerService.alertSent && PoibaseApp.serviceRunning)
                return;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // Wait until ongoing speech during navigation has finished
                    while(TtsManager.speaking && NavigationListeners.navigating)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (final Exception e)
                        {
                        }
                    }

                    // A newer code supersedes this one. Example: 4 is queued during speech, then 3
                    // arrives; the 4 thread sees lastSignal 3 and exits.
                    if(lastSignal != signal)
                        return;

                    // Example: 3 was announced last, then 4 and 3 arrive during one speech pause;
                    // the 4 thread exits and the 3 thread finds 3 already announced.
                    if(announcedSignal == signal)
                      return;

                    announcedSignal = signal;

                    if(signal == 3)
                    {
                        PoiwarnerService.audioPlayer.announceText(R.raw.gpssignalgefunden, PoibaseApp.getInstance().getString(R.string.gps_signal_found));
                    }
                    else if(signal == 4)
                    {
                        PoiwarnerService.audioPlayer.announceText(R.raw.kein_gpssignal, PoibaseApp.getInstance().getString(R.string.no_gps_signal));
                    }
                }
            });
            thread.start();
        }
    }
}
