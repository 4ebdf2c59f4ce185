/*
 * Gives dialogs a cancel callback that leaves every dialog and app state untouched.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

// no cancel action needed.
public final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface it) {
    }
}
