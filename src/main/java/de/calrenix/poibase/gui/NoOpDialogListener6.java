package de.calrenix.poibase.gui;

import android.content.DialogInterface;

/**
 * Dialog button listener without side effects.
 */
public final class NoOpDialogListener6 implements DialogInterface.OnClickListener {
    /**
     * A click runs nothing and changes no setting.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
