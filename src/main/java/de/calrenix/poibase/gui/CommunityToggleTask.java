/*
 * Saves the community checkbox choice to the user's profile on the server, on a background thread.
 * If the user is not logged in, the request fails, or the server does not answer "edited": 1, it
 * posts a RevertCheckboxRunnable to the UI thread. That runnable flips the checkbox back to its
 * state before the click.
 */
package de.calrenix.poibase.gui;

import android.view.View;

import app.poi.data.ApiClient;
import app.poi.data.NameValue;
import app.poi.data.PoiApiClient;

import java.util.ArrayList;

import org.json.JSONException;

final public class CommunityToggleTask implements Runnable {
    public final ChangesActivity activity;
    public final boolean checked;
    public final View view;

    public CommunityToggleTask(ChangesActivity activity, boolean checked, View view)
    {
        this.activity = activity;
        this.checked = checked;
        this.view = view;
    }

    @Override
    public void run() {
        activity.showProgress(true);
        PoiApiClient client = PoiApiClient.INSTANCE;
        Boolean edited = null;

        // Every piece needed to build the profile URL must be present; otherwise edited stays null
        // and the checkbox is reverted.
        if (client.isLoggedIn(true) && client.userResource != null
                && client.sessionParamName != null && client.sessionId != null) {
            String profileUrl = client.userResource;
            // the profile URL with its 5-character suffix replaced by the JSON endpoint
            String url = profileUrl.substring(0, profileUrl.length() - 5) + ".json?"
                    + client.sessionParamName + "=" + client.sessionId;
            String enabledValue = checked ? "1" : "0";
            ArrayList<NameValue> params = new ArrayList<>(1);
            // Sent as form field "user" holding a JSON object; checking the box sends enabled 1,
            // unchecking sends 0.
            params.add(new NameValue("user", "{\"poi_community_drawing\":{\"enabled\":" + enabledValue + "}}"));
            params.toString();
            ApiClient.ApiResponse response = ApiClient.postForm(url, params);
            // On a missing or non-200 response, it tries to re-authenticate once and repeats the
            // same post only if that succeeds.
            if ((response == null || response.statusCode != 200) && client.ensureAuthenticated(true)) {
                response = ApiClient.postForm(url, params);
            }
            if (response != null && response.statusCode == 200) {
                try {
                    response.json.toString();
                    // Success requires "edited" equal to 1. A missing field throws JSONException
                    // and leaves edited null.
                    edited = response.json.getInt("edited") == 1;
                } catch (JSONException e) {
                    // result stays undetermined
                }
            }
        }

        // Null covers every failure path, so both undetermined and rejected saves revert the
        // checkbox.
        if (edited == null || !edited) {
            activity.runOnUiThread(new RevertCheckboxRunnable(CommunityToggleTask.this));
        }

        activity.showProgress(false);
    }
}
