/*
 * Premium purchase screen that tries to log in before it reads its launch extras. On resume, if
 * the user isn't logged in, it stores a pending login request built from the saved email and
 * password and starts a SilentRefreshThread on the settings. handleIntentExtras runs from either
 * login callback, or at once when already logged in.
 */
package de.calrenix.poibase.gui;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import app.poi.data.PendingRequest;
import app.poi.data.PoiApiClient;
import app.poi.data.SilentRefreshThread;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import prefs.PreferencesHelper;

public class PremiumActivity extends BaseActivity {
    public static final int placeholder;
    /**
     * Set when the launch intent asked to start the Pro Plus purchase.
     */
    public boolean buyProPlus = false;

    public PremiumActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        PoibaseApp.dialogShown = false;

        if (!PoibaseApp.getInstance().settings.isLoggedIn(false)) {

            PoibaseApp.getInstance().settings.clientConfig = new PendingRequest(
                    PoiApiClient.ApiKeys.getPrimaryKey(),
                    PoiApiClient.ApiKeys.getSecret(),
                    new PoiApiClient.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            handleIntentExtras();
                        }

                        @Override
                        public void onFailure() {
                            // Failure also proceeds, so the extras are handled even when login
                            // fails.
                            handleIntentExtras();
                        }
                    },
                    false,
                    PreferencesHelper.getPreferences(this).getString("key_settings_email", ""),
                    PreferencesHelper.getPreferences(this).getString("key_settings_password", ""));

            SilentRefreshThread srt = new SilentRefreshThread(PoibaseApp.getInstance().settings);
            srt.start();

        } else {
            handleIntentExtras();
        }
    }

    /**
     * Reads the launch extras and removes them from the intent, so a later resume with the same
     * intent does not act on them again. The flags count only when their value is exactly the
     * string "true". startBuyProPlus is checked, and removed, only when startBuyPro is not "true".
     */
    public final void handleIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String flag = extras.getString("startBuyPro");
            getIntent().removeExtra("startBuyPro");
            if (flag != null && flag.compareTo("true") == 0) {

            } else {

                flag = extras.getString("startBuyProPlus");
                getIntent().removeExtra("startBuyProPlus");
                if (flag != null && flag.compareTo("true") == 0) {
                    this.buyProPlus = true;
                }
            }

            // Unlike the string flags above, this one is a boolean extra. When it is set, the
            // default notification sound plays once.
            flag = "DO_BEEP_SIGNAL";
            if (extras.getBoolean("DO_BEEP_SIGNAL", false)) {
                //make ring
                getIntent().removeExtra(flag);
                // Any failure to get or play the sound is only logged, so the screen still opens.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(2);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    static {
        placeholder = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
