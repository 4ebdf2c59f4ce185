/*
 * Scrolls an expandable list so that its first item sits at the very top, with no offset.
 */
package de.calrenix.poibase.gui;

import android.widget.ExpandableListView;

public final class ScrollToTopRunnable implements Runnable {
    public final ExpandableListView view;

    public ScrollToTopRunnable(ExpandableListView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setSelectionFromTop(0, 0);
    }
}
