/*
 * Applies a connectivity mode picked in a dialog, then restarts the app process. On click it
 * compares the selection in the AtomicInteger with the mode the dialog opened with. Only when they
 * differ does it write one of three fixed combinations of AppSettings flags and the OnlineOffline
 * value, save that value, wait one second and call ProcessPhoenix.triggerRebirth on the owner's
 * activity.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import com.jakewharton.processphoenix.ProcessPhoenix;

import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectivityModeClickListener implements DialogInterface.OnClickListener
{
    public final OptionsItemClickListener4 owner;
    /**
     * Read, never written here: whichever listener set it before this click decides the branch.
     */
    public final AtomicInteger selected;
    public final int originalMode;


    public ConnectivityModeClickListener(OptionsItemClickListener4 owner, int originalMode, AtomicInteger selected)
    {
        this.owner = owner;
        this.selected = selected;
        this.originalMode = originalMode;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // An unchanged selection does nothing, so confirming the current mode never restarts the
        // process.
        if(originalMode != selected.get())
        {
            // Modes 0 and 1 differ only in abstractBit1073741824; mode 2 inverts all three flags
            // and stores OnlineOffline 2. Any other value changes nothing but still reaches the
            // restart.
            if(selected.get() == 0)
            {
                AppSettings.abstractBit1073741824.setFlag(false, 2);
                AppSettings.abstractSecondBit16777216.setFlag(false, 2);
                AppSettings.abstractBit16384.setFlag(true, 2);
                OnlineOffline.getInstance().value = 0;
                OnlineOffline.getInstance().save();
            }
            else if(selected.get() == 1)
            {
                AppSettings.abstractBit1073741824.setFlag(true, 2);
                AppSettings.abstractSecondBit16777216.setFlag(false, 2);
                AppSettings.abstractBit16384.setFlag(true, 2);
                OnlineOffline.getInstance().value = 0;
                OnlineOffline.getInstance().save();
            }
            else if(selected.get() == 2)
            {
                AppSettings.abstractBit1073741824.setFlag(false, 2);
                AppSettings.abstractSecondBit16777216.setFlag(true, 2);
                AppSettings.abstractBit16384.setFlag(false, 2);
                OnlineOffline.getInstance().value = 2;
                OnlineOffline.getInstance().save();
            }
            // An interrupted sleep is swallowed and the restart still runs.
            try
            {
                Thread.sleep(1000);
            }
            catch (Exception e)
            {
            }
            System.runFinalization();
            ProcessPhoenix.triggerRebirth(owner.fragment.getActivity());
        }
    }
}
