/*
 * Runnable that rebuilds the held PoiInfoFragment's content and then shows it; the rebuild comes
 * first so showContent(true) displays the fresh views.
 */
package app.ui2;

import de.calrenix.poibase.gui.PoiInfoFragment;

public final class ActivityRefreshTask implements Runnable {

    public final PoiInfoFragment fragment;

    public ActivityRefreshTask(PoiInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.rebuildContent();
        fragment.showContent(true);
    }
}
