/*
 * Reports the fill status the user confirmed for a POI and then mirrors it locally. A background
 * thread posts the status to the server when logged in. On failure it retries once after
 * re-authenticating. It then updates the cached POI's flags, its marker icon and its row in the
 * pois table, and redraws the POI info on the UI thread. The local update runs whether the server
 * step succeeded, failed or was skipped.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import de.calrenix.poibase.app.PoibaseApp;

import app.routing.ConfirmDialog;

import iconcache.IconCaches;

import app.poi.data.ApiClient;
import app.poi.data.BaseUrlHolder;
import app.poi.data.CampingPoi;
import app.poi.data.NameValue;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiQuery;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class PoiFillStatusCallback implements ConfirmDialog.ConfirmListener {
    public final PoiInfoFragment owner;
    public final CampingPoi poi;
    /**
     * Fill status level: 0 only clears the field, and a positive value n sets bit n-1 of the
     * four-bit field.
     */
    public final int status;

    public PoiFillStatusCallback(PoiInfoFragment owner, CampingPoi poi, int status) {
        this.owner = owner;
        this.poi = poi;
        this.status = status;
    }

    @Override
    public final void onPositive(Boolean confirmed) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                PoiQuery query = new PoiQuery();
                PoiApiClient client = PoibaseApp.getInstance().settings;
                int poiId = poi.poiId;
                boolean authenticated = client.isLoggedIn(true);
                int fillStatus = status;
                // Breaking out of this labelled block skips the rest of the server steps, but the
                // cache and database update below still runs.
                sendStatus:
                if (authenticated) {
                    String sessionParam = client.sessionParamName;
                    if (sessionParam == null) {
                        break sendStatus;
                    }
                    String sessionId = client.sessionId;
                    if (sessionId == null) {
                        break sendStatus;
                    }
                    // The session parameter name and id go into the query string as a custom
                    // key/value pair.
                    query.customKey = sessionParam;
                    query.customValue = sessionId;
                    String url = BaseUrlHolder.getBaseUrl() + "ps/pois/statusFill.json" + ApiClient.buildQueryString(query.buildParams(false));
                    ArrayList<NameValue> formData = new ArrayList<>(1);
                    // The body is one form field holding JSON; for example, status 2 for POI 17
                    // gives {"status":2,"poi":{"id":17}}.
                    formData.add(new NameValue("fillStatus", "{\"status\":" + fillStatus + ",\"poi\":{\"id\":" + poiId + "}}"));
                    formData.toString();
                    ApiClient.ApiResponse response = ApiClient.postForm(url, formData);
                    if (response == null || response.statusCode != 200) {
                        // A null response or any non-200 status leads to one re-authentication and
                        // one retry; if that fails again, the server step is abandoned.
                        boolean reauthenticated = client.ensureAuthenticated(true);
                        if (reauthenticated) {
                            response = ApiClient.postForm(url, formData);
                            if (response == null || response.statusCode != 200) {
                                break sendStatus;
                            }
                        } else {
                            break sendStatus;
                        }
                    }
                    try {
                        JSONObject json = response.json;
                        if (json != null) {
                            json.getInt("updated");
                        }
                    } catch (JSONException e) {
                    }
                }
                iconcache.PoiStore cache = IconCaches.bitmapCache;
                CampingPoi cached = cache.getPoi(poi.poiId);
                if (cached != null) {
                    cached.modifiedTime = System.currentTimeMillis();
                    // the fill status is kept as a single bit in bits 8-11 of the flags
                    cached.flags &= ~(0xFL << 8);
                    if (status > 0) {
                        // For status 3 this ORs in 1 << 2 << 8 = 1024, which is bit 10; status 1
                        // gives 256, which is bit 8.
                        cached.flags |= 1L << status - 1 << 8;
                    }
                    cached.refreshMarkerIcon();
                    SQLiteDatabase database = PoibaseApp.getInstance().getDatabase();
                    String idSql = app.outline.j_2.g("id = ", poi.poiId);
                    // -3841 equals ~(0xF << 8), so the row's syncflag loses the same four bits as
                    // the cached flags; the second UPDATE then sets the new bit.
                    database.execSQL("UPDATE " + "pois" + " SET " + "syncflag" + "=(" + "syncflag" + " & -3841), " + "modified" + "=" + System.currentTimeMillis() + " where " + idSql);
                    if (status > 0) {
                        database.execSQL("UPDATE " + "pois" + " SET " + "syncflag" + "=(" + "syncflag" + " | " + (1L << status - 1 << 8) + ") where " + idSql);
                    }
                    // getActivity returns null once the fragment is detached, and in that case the
                    // screen is not refreshed.
                    Activity fragmentActivity = owner.getActivity();
                    if (fragmentActivity != null) {
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                owner.showPoi(cached);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public final void onNegative(Boolean declined) {
    }
}
