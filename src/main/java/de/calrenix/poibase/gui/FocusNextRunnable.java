/*
 * Moves keyboard focus from the search field to the next focusable view below it.
 */
package de.calrenix.poibase.gui;

import android.view.View;

import app.routing.SearchDialogShowListener;

public final class FocusNextRunnable implements Runnable {
    public final SearchDialogShowListener owner;

    public FocusNextRunnable(SearchDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SearchDialogShowListener focus = owner;
        focus.searchField.clearFocus();
        View next = focus.searchField.focusSearch(View.FOCUS_DOWN);
        // focusSearch gives null when nothing below can take focus; focus then only leaves the
        // field.
        if (next != null) {
            next.requestFocus();
        }
    }
}
