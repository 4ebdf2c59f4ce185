/*
 * Hides the search activity's progress display by calling showProgress with false.
 */
package de.calrenix.poibase.gui;

public final class SearchSetBusyRunnable implements Runnable {
    public final SearchTask owner;

    public SearchSetBusyRunnable(SearchTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.searchActivity.showProgress(false);
    }
}
