/*
 * Cancel listener whose body is empty, so cancelling leaves every setting untouched.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class DistanceCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }

    public DistanceCancelListener() {
    }
}
