/*
 * Copies the freshly fetched base URL into the in-memory cache and persists it under key_base_url;
 * BaseUrlHolder runs it on its own thread.
 */
package app.poi.data;

import android.content.SharedPreferences;

import de.calrenix.poibase.app.PoibaseApp;

import prefs.PreferencesHelper;

public final class BaseUrlSaver implements Runnable {
    @Override
    public final void run() {
        BaseUrlHolder.cachedBaseUrl = BaseUrlHolder.baseUrl;

        SharedPreferences prefs = PreferencesHelper.getPreferences(PoibaseApp.getInstance());

        prefs.edit().putString("key_base_url", BaseUrlHolder.baseUrl).apply();
    }
}
