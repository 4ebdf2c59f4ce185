/*
 * Turns the selection 0, 1 or 2 into map scheme 1, 2 or 4 and saves it through
 * AppSettings.saveMapScheme with the owner fragment's activity.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectivityOptionClickListener implements DialogInterface.OnClickListener
{
    public final OptionsItemClickListener4 owner;
    public final AtomicInteger selected;


    public ConnectivityOptionClickListener(OptionsItemClickListener4 owner, AtomicInteger selected)
    {
        this.owner = owner;
        this.selected = selected;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Any selection outside 0 to 2 keeps this 0, and 0 is saved as is.
        int newInt = 0;
        if(selected.get() == 0)
        {
            newInt = 1;
        }
        else if(selected.get() == 1)
        {
            newInt = 2;
        }
        else if(selected.get() == 2)
        {
            newInt = 4;
        }
        AppSettings.saveMapScheme(this.owner.fragment.getActivity(), newInt);
    }
}
