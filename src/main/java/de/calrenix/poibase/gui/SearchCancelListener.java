/*
 * Releases the search activity's search lock when its dialog is cancelled, which is the same
 * release that picking a place does.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class SearchCancelListener implements DialogInterface.OnCancelListener {
    public final SearchTask owner;

    public SearchCancelListener(SearchTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.searchActivity.searchLock.release();
    }
}
