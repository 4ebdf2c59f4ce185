/*
 * Sends user registration data as a form post to the configured URL and reads back whether
 * registration succeeded and which email was registered. register builds the form fields from the
 * given data object and adds the app's session parameter. Any failure is printed and returns a
 * result that keeps its default values.
 */
package app.poi.data;

import app.outline.c_2;
import app.routing.AppUtils;
import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public final class RegistrationApi {
    public final String baseUrl;

    public RegistrationApi(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public static final class RegistrationResult {
        public boolean registered = false;
        public String email = null;
    }

    public final RegistrationResult register(c_2 registrationData) {

        RegistrationResult result = new RegistrationResult();
        ArrayList<NameValue> data = new ArrayList<>();
        data.add(new NameValue("email", (String) registrationData.a));
        data.add(new NameValue("password", (String) registrationData.b));
        data.add(new NameValue("lang", (String) registrationData.f));
        data.add(new NameValue("firstname", (String) registrationData.c));
        data.add(new NameValue("lastname", (String) registrationData.d));
        data.add(new NameValue("telephone", (String) registrationData.e_3));
        // The guest flag is sent as the string 1 or 0.
        data.add(new NameValue("is_guest", registrationData.b() ? "1" : "0"));
        data.add(new NameValue("external_id[cockpit_id]", (String) registrationData.g));
        data.add(new NameValue(PoibaseApp.getInstance().settings.sessionParamName, PoibaseApp.getInstance().settings.sessionId));

        try {
            ApiClient.ApiResponse response = ApiClient.postForm(baseUrl, data);
            try {
                // A null response leaves registered false and email null. If a JSON error occurs
                // after registered has been read, registered keeps its value and email stays null;
                // only the exact string 1 counts as registered.
                if (response != null) {
                    result.registered = response.json.getString("registered").equals("1");
                    result.email = response.json.getJSONObject("user").getString("email");
                }
            } catch (JSONException e) {
                AtomicInteger counter = AppUtils.idCounter;
                e.printStackTrace();
            }
        } catch (Exception e) {
            AtomicInteger counter = AppUtils.idCounter;
            e.printStackTrace();
        }
        return result;
    }
}
