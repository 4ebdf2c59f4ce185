/*
 * Records the index of the clicked list entry in an AtomicInteger, so any code holding the same
 * instance can read the latest choice when another button is pressed.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

final class ListChoiceIndexListener implements DialogInterface.OnClickListener {
    private final AtomicInteger selectedIndex;

    ListChoiceIndexListener(AtomicInteger selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(DialogInterface dlg, int idx)
    {
        selectedIndex.set(idx);
    }
}
