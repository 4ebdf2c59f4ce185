/*
 * Button listener with an empty body; a click on its button writes nothing.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class DistanceNoOpListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }

    public DistanceNoOpListener() {
    }
}
