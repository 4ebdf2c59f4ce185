/*
 * Finishes map engine start-up for the options fragment's map updates. On success it creates the
 * shared MapUpdateManager, or points the existing one at the current MapLoader and fragment; on
 * failure it closes the fragment's activity.
 */
package de.calrenix.poibase.gui;

import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.odml.MapLoader;

import app.routing.MapUpdateManager;

public final class MapLoaderInitCallback implements OnEngineInitListener {

    public final MapEngineInitRunnable outer;

    public MapLoaderInitCallback(final MapEngineInitRunnable listener) {
        this.outer = listener;
    }

    @Override
    public final void onEngineInitializationCompleted(final Error error) {
        if (error == Error.NONE) {
            // The static manager outlives the fragment, so a reused one is added to the current
            // loader again and gets the new fragment as its callback.
            if (OptionsFragment2.mapLoader == null) {
                OptionsFragment2.mapLoader = new MapUpdateManager(outer.fragment);
            } else {
                MapUpdateManager manager = OptionsFragment2.mapLoader;
                manager.mapLoader = MapLoader.getInstance();
                manager.mapLoader.addListener(manager);
                manager.callback = outer.fragment;
            }
        } else {
            error.name();
            // A detached fragment has no activity to finish.
            if (outer.fragment.getActivity() != null) {
                outer.fragment.getActivity().finish();
            }
        }
    }

}
