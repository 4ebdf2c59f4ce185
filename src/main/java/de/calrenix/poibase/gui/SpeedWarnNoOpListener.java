package de.calrenix.poibase.gui;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing.
 */
public final class SpeedWarnNoOpListener implements DialogInterface.OnClickListener{
    /**
     * Closing through this button changes no setting.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
