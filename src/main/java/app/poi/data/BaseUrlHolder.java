/*
 * Finds the base URL once per process, shared through static fields. The first caller to take the
 * lock fetches the config JSON, rewrites its base_url.http value to https and stores it.
 * Concurrent callers wait on a latch for at most five seconds. When the fetch fails, callers get
 * the URL saved in preferences by BaseUrlSaver, or an empty string if none was saved. A failed
 * fetch leaves baseUrl null, so the next call tries again.
 */
package app.poi.data;

import android.content.SharedPreferences;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferencesHelper;

/**
 * Fetches the base URL once from the config service, falling back to the value saved in
 * preferences. The base URL holds scheme and host and ends with "/", e.g. "https://host/"; the
 * config service's address comes from the key_config_url setting.
 */
public final class BaseUrlHolder {
    /**
     * tryLock rather than lock, so only one thread does the network request while the others wait
     * on baseUrlReady instead of queueing on the lock.
     */
    public final static ReentrantLock baseUrlLock = new ReentrantLock();

    /**
     * Volatile because the fetching thread may replace the latch, and waiting threads must see the
     * new instance.
     */
    public static volatile CountDownLatch baseUrlReady = new CountDownLatch(1);

    /**
     * Stays null until a fetch succeeds; while it is null, each call to getBaseUrl may start a new
     * fetch.
     */
    public static String baseUrl;
    /**
     * Read from preferences once, then kept in memory; BaseUrlSaver overwrites it after a
     * successful fetch.
     */
    public static String cachedBaseUrl = null;

    public static String getBaseUrl() {
        if (baseUrl != null) {
            return baseUrl;
        }

        if (baseUrlLock.tryLock()) {
            try {
                // Checked again under the lock, because another thread may have finished a fetch
                // between the first check and tryLock.
                if (baseUrl == null) {
                    // Сбрасываем latch для следующего ожидания
                    if (baseUrlReady.getCount() == 0) baseUrlReady = new CountDownLatch(1);

                    ApiClient.ApiResponse r = ApiClient.sendRequest(PreferencesHelper.getPreferences(PoibaseApp.getInstance()).getString("key_config_url", "https://www.app-config.example/config/api/v1/config.json"), "GET");
                    String newBaseUrl = null;

                    if (r != null && r.statusCode == 200) {
                        try {
                            JSONObject json = r.json.getJSONObject("base_url");
                            if (json != null) {
                                String url = json.optString("http");
                                if (!url.isEmpty()) {
                                    int start = "http://".length();
                                    baseUrl = "https://" + url.substring(start);
                                    // Сохраняем в память и в настройки
                                    new Thread(new BaseUrlSaver()).start();
                                    newBaseUrl = baseUrl;
                                }
                            }

                        } catch (JSONException e) {
                            // no usable base_url in the response
                        }
                    }

                    // If the response, the JSON or the http value was unusable, newBaseUrl is
                    // still null here, so the next call retries.
                    baseUrl = newBaseUrl;
                }
            } finally {
                // Counting down in finally releases waiting threads even when the request throws.
                baseUrlReady.countDown();
                baseUrlLock.unlock();
            }

            return (baseUrl != null) ? baseUrl : getCachedBaseUrl();
        } else {
            try {
                // Waits at most five seconds; on timeout, or when the fetch produced nothing, the
                // cached value is returned.
                if (baseUrlReady.await(5000, TimeUnit.MILLISECONDS)) {
                    if (baseUrl != null) return baseUrl;
                }
                return getCachedBaseUrl();
            } catch (InterruptedException e) {
                return getCachedBaseUrl();
            }
        }
    }

    public static String getCachedBaseUrl() {
        // A missing preference is stored as an empty string, so prefs are not read again on later
        // calls.
        if (cachedBaseUrl == null) {
             SharedPreferences prefs = PreferencesHelper.getPreferences(PoibaseApp.getInstance());

             cachedBaseUrl = prefs.getString("key_base_url", null);
            if (cachedBaseUrl == null) cachedBaseUrl = "";
        }
        return cachedBaseUrl;
    }
}
