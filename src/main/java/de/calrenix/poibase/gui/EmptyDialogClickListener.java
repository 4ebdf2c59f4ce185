/*
 * Dialog click listener whose onClick ignores both the dialog and the clicked item.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ;
    }
}
