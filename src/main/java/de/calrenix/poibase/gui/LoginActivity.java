/*
 * Login screen that fills email and password from stored credentials, checks the form and signs in
 * through a background LoginTask. The task may first transfer current data to the target account,
 * then replaces the API client's pending request with the entered credentials and authenticates.
 * onPostExecute either saves those credentials and closes the screen, or restores the stored ones
 * and shows errors. Submitting an empty form while credentials are stored clears them instead, and
 * the static activeLoginTask allows one login at a time.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import app.outline.c_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import app.poi.data.ApiClient;
import app.poi.data.ApiError;
import app.poi.data.CategoryDatabase;
import app.poi.data.PendingRequest;
import app.poi.data.PoiApiClient;
import prefs.PreferencesHelper;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import java.nio.charset.StandardCharsets;
import app.billing.PurchaseUtils;
import app.billing.ErrorCollector;
import app.ui2.RestartAppListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class LoginActivity extends BaseActivity {

    // UI references.
    public AutoCompleteTextView emailField;
    public EditText passwordField;

    /**
     * Non-null while a login runs, and the sign-in click returns early while it is set; being
     * static it outlives an activity instance, so onCreate clears it, and the task clears it again
     * in onPostExecute and onCancelled.
     */
    public static LoginTask activeLoginTask = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeLoginTask = null;

        // Set up the login form.
        setContentView(R.layout.login_activity);

        emailField = (AutoCompleteTextView) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        c_2 app_config = AppSettings.loadCredentials();

        // Fields are filled only when loadCredentials returns non-null and its b() is false, using
        // its a and b cast to String; onResume repeats this, so stored values replace typed text
        // whenever the screen comes back to the foreground.
        if (app_config != null && !(app_config.b())) {
            emailField.setText((String) app_config.a);
            passwordField.setText((String) app_config.b);
        }
        passwordField.setOnFocusChangeListener(new PasswordFocusListener());

        Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Taps are ignored while an earlier login is still running.
                if (activeLoginTask != null)
                    return;
                emailField.setError(null);
                passwordField.setError(null);

                // Store values at the time of the login attempt.
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // Empty form with stored credentials: reset the stored login data
                if (TextUtils.isEmpty(password) &&
                        TextUtils.isEmpty(email)) {
                    c_2 app_config = AppSettings.loadCredentials();
                    if (app_config != null &&
                            (((String) app_config.b).length() > 0) &&
                            (((String) app_config.a).length() > 0)) {
                        AppSettings.saveCredentials(LoginActivity.this, new c_2("", "", null, "0"));
                        PoibaseApp.getInstance().mapHolder.refreshAll(null);
                        // Default bounds become the single point latitude 90, longitude 0; a
                        // successful login in onPostExecute sets the same value.
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        boundsBuilder.include(new LatLng(90.0, 0.0));
                        PoiwarnerService.defaultBounds = boundsBuilder.build();
                        activeLoginTask = null;

                        try {
                            // Pauses the main thread for 500 ms before the dialog appears; an
                            // interruption is swallowed.
                            Thread.sleep( 500 );
                        }
                        catch (Exception e) {
                        }

                        ConfirmDialog bmd = AppUtils.showInfoDialog(getString(R.string.loginDataReset));
                        bmd.listener = new RestartAppListener(LoginActivity.this);
                        bmd.show();
                        return;
                    }
                }

                // Both fields are checked so both errors can show; the email checks run last, so
                // when both fail focusView ends on the email field, e.g. password 'abc' with email
                // 'user' sets two errors and focuses the email field.
                boolean cancel = false;
                View focusView = null;

                // Check for a valid password, if the user entered one.
                if (!TextUtils.isEmpty(password) && password.length() > 4)
                {
                }
                else
                {
                    passwordField.setError(getString(R.string.error_invalid_password));
                    focusView = passwordField;
                    cancel = true;
                }

                // Check for a valid email address.
                if (TextUtils.isEmpty(email))
                {
                    emailField.setError(getString(R.string.error_field_required));
                    focusView = emailField;
                    cancel = true;
                }
                else if (!email.contains("@"))
                {
                    emailField.setError(getString(R.string.error_invalid_email));
                    focusView = emailField;
                    cancel = true;
                }

                // focusView is non-null here because every branch that sets cancel also sets it.
                if (cancel)
                {
                    focusView.requestFocus();
                }
                else
                {
                    // The progress indicator shown here is hidden again by the task's
                    // onPostExecute or onCancelled.
                    showProgress(true);
                    activeLoginTask = new LoginTask(email, password);
                    activeLoginTask.execute((Void) null);
                }
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.button_newaccount);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Passes the login_create_new_user title and the register URL to
                // AppUtils.openHelpActivity.
                AppUtils.openHelpActivity(LoginActivity.this, getString(R.string.login_create_new_user), "https://www.mapportal.example/register/");
            }
        });

        Button btn = (Button) findViewById(R.id.button_pw_lost);
        btn.setOnClickListener(new ForgotPasswordClickListener(this));

        // When isOfflineVersion or isVariantSix holds, the register and lost-password buttons are
        // hidden and login_info_txt, rendered from HTML, links to the registration page for the
        // device language code.
        if (AppUtils.isOfflineVersion() || AppUtils.isVariantSix()) {
            mEmailSignInButton.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);

            TextView txt = (TextView) findViewById(R.id.login_info_txt);
            if (txt != null) {
                String sourceString = getString(R.string.login_is_optional);
                Spanned spanned = Html.fromHtml(sourceString);
                txt.setText(spanned);
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        try {
                            String code = AppUtils.getLanguageCode();
                            String url = "https://www.mapportal.example/" + code + "/register/";

                            AppUtils.vibrateShort();
                            // If no app can open the URL, the exception is dropped by the empty
                            // catch.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                    }
                });
                txt.setVisibility(View.VISIBLE);
            }
        }

        // Enter, Done or Next on the password field clicks the sign-in button, so keyboard submits
        // go through the same checks.
        passwordField.setOnEditorActionListener(new EditorActionListener(mSignInButton));
    }

    @Override
    public final void onResume() {
        super.onResume();

        c_2 app_config = AppSettings.loadCredentials();

        if (app_config != null && !(app_config.b())) {
            emailField.setText((String) app_config.a);
            passwordField.setText((String) app_config.b);
            // Unlike onCreate, this also clears field errors after refilling.
            emailField.setError(null);
            passwordField.setError(null);
        }
    }

    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public final class LoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Credentials captured when the task was created, so later edits to the form do not affect
         * this attempt.
         */
        public final String email;
        public final String password;

        public LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            PoiApiClient pac = PoibaseApp.getInstance().settings;
            String transferEmail = email;
            String transferPassword = password;
            // Transfer the current data to the user account being logged in
            if (pac.clientConfig != null && pac.clientConfig.label != null) {
                c_2 storedCredentials = AppSettings.loadCredentials();
                if (storedCredentials != null && storedCredentials.b()) {
                    try {
                        String encryptedPassword = ErrorCollector.encode(ApiClient.aesEncrypt(transferPassword, pac.clientConfig.label, "CHANGE_ME_KEY_16"));
                        Charset charset = StandardCharsets.UTF_8;
                        String passwordParam = URLEncoder.encode(encryptedPassword, charset.name());
                        String emailParam = URLEncoder.encode(ErrorCollector.encode(ApiClient.aesEncrypt(transferEmail, pac.clientConfig.label, "CHANGE_ME_KEY_16")), charset.name());
                        String userUrl = pac.userResource;
                        // No transfer request is sent when userResource is null or empty.
                        if (userUrl != null && userUrl.length() > 0) {
                            String baseUrl = pac.userResource + "?" + pac.sessionParamName + "=" + pac.sessionId;
                            ApiClient.ApiResponse transferResponse = ApiClient.sendRequest(baseUrl + "&transfer_to_user[email]=" + emailParam
                                    + "&transfer_to_user[password]=" + passwordParam, "DELETE");
                            if (transferResponse != null && transferResponse.json != null) {
                                transferResponse.json.toString();
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this catch is not expected to
                        // run.
                        throw new AssertionError("UTF-8 not supported");
                    }
                }
            }

            PoibaseApp papp = PoibaseApp.getInstance();
            // The pending request is replaced with the entered credentials before authenticating,
            // so after a failure the client keeps them until onPostExecute restores the stored
            // ones.
            papp.settings.clientConfig = new PendingRequest(
                    PoiApiClient.ApiKeys.getPrimaryKey(),
                PoiApiClient.ApiKeys.getSecret(),
                    null, true, email, password);

            boolean ok = papp.settings.ensureAuthenticated(true);
            // Only a successful login without pro access resets categoriesTimestamp and downloads
            // categories, still on the worker thread and before the result is returned.
            if (!AppUtils.hasProAccess() && ok) {
                AppSettings.categoriesTimestamp = 345824513L;
                CategoryDatabase.downloadCategories(LoginActivity.this);
            }
            return ok;
        }

        @Override
        public final void onPostExecute(final Boolean success) {
            // Runs on the main thread, and the progress indicator is hidden for both outcomes.
            showProgress(false);

            // Authentication alone is not enough: the service must also be running or
            // isLicensed(true) must hold, so ok true with the service stopped and no license takes
            // the failure branch.
            if (success && (PoibaseApp.serviceRunning || PoibaseApp.getInstance().isLicensed(true)) ) {
                Toast.makeText(LoginActivity.this, getString(R.string.str_login_successful), Toast.LENGTH_LONG).show();
                // The entered credentials are saved only here; the map refresh and bounds reset
                // match the empty-form reset.
                AppSettings.saveCredentials(LoginActivity.this, new c_2(email, password, null, "0"));
                PoibaseApp.getInstance().mapHolder.refreshAll(null);
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(new LatLng(90.0, 0.0));
                PoiwarnerService.defaultBounds = boundsBuilder.build();
                activeLoginTask = null;

                finish();
            }
            else {
                // Restores the credentials in key_settings_email and key_settings_password (empty
                // strings if absent), writes them into the current pending request, then builds a
                // new one from them and authenticates again.
                SharedPreferences settings = PreferencesHelper.getPreferences(LoginActivity.this);
                String email = settings.getString("key_settings_email",
                        "");
                String password = settings.getString("key_settings_password",
                        "");

                PoiApiClient pac = PoibaseApp.getInstance().settings;
                pac.clientConfig.summary = email;
                pac.clientConfig.detail = password;

                PoibaseApp papp = PoibaseApp.getInstance();
                papp.settings.clientConfig = new PendingRequest(
                        PoiApiClient.ApiKeys.getPrimaryKey(),
                    PoiApiClient.ApiKeys.getSecret(),
                        null, true, email, password);
                papp.settings.ensureAuthenticated(true);

                Toast.makeText(LoginActivity.this, getString(R.string.str_login_failed), Toast.LENGTH_LONG).show();
                passwordField.setError(getString(R.string.str_loginactivity_checkpw));
                emailField.setError(getString(R.string.str_loginactivity_checkemail));
                activeLoginTask = null;

                // An extra dialog appears only when the last API response parses to an error whose
                // exception is present and not User_UnauthorizedException and the app is licensed.
                // Its text is login_failed plus 'message / exception', plus the cheapest source in
                // parentheses when one is selected, and any parse failure is printed and ignored.
                ApiClient.ApiResponse apir = PoiApiClient.lastResponse;
                if (apir != null) {
                    String context_ = null;

                    try {
                        ApiError bed = ApiError.parse(apir.json);
                        if (bed.exception != null &&
                                (bed.exception.compareTo("User_UnauthorizedException") != 0)) {
                            if ((PoibaseApp.getInstance().isLicensed(true))) {
                                context_ = bed.message + " / " + bed.exception;
                                if (PurchaseUtils.selectCheapestSource() != null) {
                                    context_ = context_ + " (" + PurchaseUtils.selectCheapestSource() + ")";
                                }

                                AppUtils.showOkDialog(LoginActivity.this, getString(R.string.login_failed) + context_);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared for both outcomes, after any dialog has been shown.
            activeLoginTask = null;
        }

        @Override
        public final void onCancelled() {
            activeLoginTask = null;
            showProgress(false);
        }
    }
}
