package de.calrenix.poibase.gui;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.AppUtils;
import app.routing.BackgroundModeDialog;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.concurrent.atomic.AtomicInteger;

public final class ActivationSuccessCallbackTwo implements BackgroundModeDialog.ConfirmListener
{

    public ActivationSuccessCallbackTwo()
    {
    }

    @Override
    public void onActivated(Boolean activationPending)
    {
        System.runFinalization();
        AtomicInteger counter = AppUtils.counter;
        try
        {
            Thread.sleep(500);
        }
        catch (Exception e)
        {
        }
        ProcessPhoenix.b(PoibaseApp.getInstance());
    }

    @Override
    public void onDeactivated(Boolean flag)
    {
    }
}
