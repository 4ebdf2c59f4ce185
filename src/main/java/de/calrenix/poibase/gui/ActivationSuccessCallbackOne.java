/*
 * Confirm-dialog listener that restarts the app process through ProcessPhoenix after a half-second
 * pause when the user confirms; declining does nothing.
 */
package de.calrenix.poibase.gui;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.concurrent.atomic.AtomicInteger;

public final class ActivationSuccessCallbackOne implements ConfirmDialog.ConfirmListener
{

    public ActivationSuccessCallbackOne()
    {
    }

    @Override
    public void onPositive(Boolean activationPending)
    {
        System.runFinalization();
        AtomicInteger counter = AppUtils.idCounter;
        try
        {
            // An interruption during the pause is swallowed, and the restart still happens.
            Thread.sleep(500);
        }
        catch (Exception e)
        {
        }
        // Relaunches the app from the application instance; the current process is ended, so
        // nothing after this call should be relied on.
        ProcessPhoenix.triggerRebirth(PoibaseApp.getInstance());
    }

    @Override
    public void onNegative(Boolean flag)
    {
    }
}
