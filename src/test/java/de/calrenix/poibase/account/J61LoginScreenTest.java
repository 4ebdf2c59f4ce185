/*
 * Walks from the main activity through the app's own screens to the login screen against a local
 * test server, then signs a user in and asks for a password reset. With empty saved login data the
 * launcher first gets a guest session; the options button and settings entries 17 and 1701 each
 * start the next activity, which Account.next builds from the intent just started. After the
 * sign-in the toast, the client's user id and the saved e-mail are checked; a second visit
 * confirms the reset dialog and waits for the mail-sent answer and the server's record of it.
 */
package de.calrenix.poibase.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.LoginActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J61: settings → login data → the login screen signs a user in; "password lost" asks the server for a reset. */
@RunWith(RobolectricTestRunner.class)
public class J61LoginScreenTest {
    @Test
    public void loginScreenSignsInAndSendsPasswordReset() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            PoibaseServer.User anna = server.addUser("anna@example.org", "geheim123");
            PoiApiClient client = PoiApiClient.INSTANCE;
            Account.freshClient();
            Account.saveLogin("", "");

            Activity main = Account.launch();
            // Waiting for the guest session first means the options menu is opened only once the
            // start-up login has ended.
            Account.await("guest session", 30000, () -> client.loginState.get() == 2);
            main.findViewById(R.id.buttonOptions).performClick();
            Activity options = Account.next(main);
            // 17 and 1701 are sortOrder values of MoreItem entries; clickItem searches the view
            // tree for the list holding that value.
            Account.clickItem(options, 17);
            Activity common = Account.next(options);
            Account.clickItem(common, 1701);
            LoginActivity login = (LoginActivity) Account.next(common);

            login.emailField.setText("anna@example.org");
            login.passwordField.setText("geheim123");
            login.findViewById(R.id.email_sign_in_button).performClick();
            // The login screen finishing marks the sign-in as done; the toast and client fields
            // are read only after it.
            Account.await("login screen closes", 30000, login::isFinishing);
            assertEquals(login.getString(R.string.str_login_successful), ShadowToast.getTextOfLatestToast());
            assertEquals(String.valueOf(anna.id), client.userId);
            assertEquals("anna@example.org", AppSettings.loadCredentials().a);

            // The settings activity is still open behind the closed login screen, so the same
            // entry opens a fresh LoginActivity.
            Account.clickItem(common, 1701);
            LoginActivity again = (LoginActivity) Account.next(common);
            again.emailField.setText("anna@example.org");
            again.findViewById(R.id.button_pw_lost).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // The lost-password button opens a confirmation; only its yes button sends the
            // request.
            confirm.findViewById(R.id.button_yes).performClick();
            String sent = again.getString(R.string.str_loginactivity_mailsent);
            // The answer counts only as a newer dialog than the confirmation whose message view
            // holds the mail-sent text.
            Account.await("reset answer", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                    && sent.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.msg)).getText().toString()));
            assertTrue(server.passwordResets.contains("anna@example.org"));
        } finally {
            server.stop();
        }
    }
}
