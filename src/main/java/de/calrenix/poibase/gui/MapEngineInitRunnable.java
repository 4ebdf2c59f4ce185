package de.calrenix.poibase.gui;

import com.here.android.mpa.common.MapEngine;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Waits for the map to become ready, then starts the map engine for the fragment's activity.
 */
public final class MapEngineInitRunnable implements Runnable {

    public final OptionsFragment2 fragment;

    public MapEngineInitRunnable(final OptionsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Engine init must not begin before this wait returns, and the argument bounds how long it
        // blocks.
        PoibaseApp.getInstance().awaitMapReady(16000);
        // The result goes to MapLoaderInitCallback, which binds the map loader to this fragment.
        MapEngine.getInstance().init(PoibaseApp.createMapContext(fragment.getActivity()), new MapLoaderInitCallback(this));
    }

}
