/*
 * Sends the password-reset request off the main thread after the user confirms, posting the
 * session and the email to a password_reset endpoint. If the first call fails it re-authenticates
 * and retries once, and only a JSON 'reset' of '1' counts as success. Success clears the stored
 * password, and either outcome hands a message to ResetResultRunnable on the UI thread.
 */
package de.calrenix.poibase.gui;

import android.content.SharedPreferences;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.poi.data.ApiClient;
import app.poi.data.NameValue;
import app.poi.data.PoiApiClient;
import prefs.PreferencesHelper;
import app.outline.j_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class PasswordResetThread extends Thread {

    public final ResetConfirmListener confirmListener;

    @Override
    public final void run() {
        boolean success = false;
        PoiApiClient pac = (PoibaseApp.getInstance()).settings;
        String email = this.confirmListener.email;
        // No request is made unless the client reports being logged in and the email is non-empty;
        // otherwise the 'email not found' message is shown.
        if (pac.isLoggedIn(true) && email != null &&
                !(email.isEmpty())) {

            String appUrl = pac.resourceUrl;
            // Drops the last five characters of resourceUrl before j_2.j adds the path, so
            // resourceUrl must be non-null and at least five characters long or substring throws.
            String apiUrl = j_2.j(appUrl.substring(0, appUrl.length() - 5), "/password_reset.json");

            List<NameValue> params = new ArrayList<>(2);

            params.add(new NameValue(pac.sessionParamName, pac.sessionId));
            params.add(new NameValue("email", email));

            ApiClient.ApiResponse apiResponse = ApiClient.postForm(apiUrl, params);
            if (apiResponse != null && apiResponse.json != null) {
                apiResponse.json.toString();
            }

            // A null response or any status other than 200 triggers one re-authentication and a
            // single retry; if either fails, apiResponse becomes null and the reset fails.
            if (apiResponse == null || apiResponse.statusCode != 200) {
                if (pac.ensureAuthenticated(true)) {
                    apiResponse = ApiClient.postForm(apiUrl, params);
                    if (apiResponse == null || apiResponse.statusCode != 200) {
                        apiResponse = null;
                    }
                }
                else {
                    apiResponse = null;
                }
            }
            if (apiResponse != null && apiResponse.json != null) {

                try {
                    // A missing 'reset' key makes getString throw JSONException, which the empty
                    // catch turns into failure.
                    String reset = apiResponse.json.getString("reset");
                    if (reset.equals("1")) {
                        success = true;
                        pac.clientConfig.detail = null;
                    }
                }
                catch (JSONException e) {
                }
            }
        }
        String text;
        if (success) {
            SharedPreferences.Editor preferencesEditor = PreferencesHelper.getPreferences(this.confirmListener.clickListener.activity).edit();
            preferencesEditor.putString("key_settings_password", "").apply();

            text = this.confirmListener.clickListener.activity.getString(R.string.str_loginactivity_mailsent);
        }
        else {
            text = this.confirmListener.clickListener.activity.getString(R.string.str_loginactivity_emailnotfound);
        }

        // run gui stuff on main thread
        this.confirmListener.clickListener.activity.runOnUiThread(new ResetResultRunnable(this, text));
    }

    public PasswordResetThread(ResetConfirmListener listener) {
        this.confirmListener = listener;
    }
}
