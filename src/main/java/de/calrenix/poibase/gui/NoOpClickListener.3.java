/*
 * Ignores the click, so only the dialog's default handling takes place.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
