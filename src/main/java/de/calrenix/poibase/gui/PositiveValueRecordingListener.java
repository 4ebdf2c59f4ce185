/*
 * Copies the which argument of each click into the AtomicInteger, overwriting the last value;
 * Android passes an item index for list clicks and a BUTTON_ constant for buttons.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class PositiveValueRecordingListener implements DialogInterface.OnClickListener
{
    public final AtomicInteger recorded;


    public PositiveValueRecordingListener(AtomicInteger recorded)
    {
        this.recorded = recorded;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.recorded.set(which);
    }
}
