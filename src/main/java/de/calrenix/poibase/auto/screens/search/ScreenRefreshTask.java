/*
 * Runnable that calls invalidate on the given screen's car context when it runs, so a redraw can
 * be posted as a task.
 */
package de.calrenix.poibase.auto.screens.search;

public final class ScreenRefreshTask implements Runnable {
    public final PetrolSearchScreen screen;

    public ScreenRefreshTask(final PetrolSearchScreen screenIn) {
        screen = screenIn;
    }

    @Override
    public void run() {

        screen.carContext.invalidate();
    }
}
