/*
 * Button listener with an empty body; clicking it writes no setting.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class WarnNoOpClickListener implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
