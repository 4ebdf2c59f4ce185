/*
 * Checks user registration against a local test server. The app first starts with empty saved
 * login data and waits for a guest session; then the registration form is built from its own
 * intent and filled in. A submit with a repeat password that differs only in case must set the
 * not-identical error on the repeat field, and the corrected submit must close the form with the
 * success toast. The new user is then looked up on the server by e-mail, its stored password and
 * last name are checked, and the test waits until the shared client is signed in with that user's
 * id.
 */
package de.calrenix.poibase.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.UserCreateActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J62: the registration form creates the account on the server and the app then signs in with it.
 * Nothing in the app opens the form; it is started from its manifest entry after the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class J62RegistrationTest {
    @Test
    public void registrationFormCreatesAccountOnServer() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            PoiApiClient client = PoiApiClient.INSTANCE;
            Account.freshClient();
            Account.saveLogin("", "");
            Account.launch();
            Account.await("guest session", 30000, () -> client.loginState.get() == 2);

            // Built directly from its intent, since no screen of the app leads to it.
            UserCreateActivity form = Robolectric.buildActivity(UserCreateActivity.class,
                    new Intent(TestApp.app(), UserCreateActivity.class)).setup().get();
            form.emailField.setText("bert@example.org");
            form.passwordField.setText("neu12345");
            form.firstNameField.setText("Bert");
            form.lastNameField.setText("Berg");
            // A repeat that differs only in case is refused (passwords are case-sensitive).
            form.passwordRepeatField.setText("NEU12345");
            form.findViewById(R.id.button_create).performClick();
            // String.valueOf turns a missing error into "null", so the assertion fails plainly
            // instead of throwing.
            assertEquals(form.getString(R.string.str_usercreateactivity_pwnotidentical), String.valueOf(form.passwordRepeatField.getError()));
            form.passwordRepeatField.setText("neu12345");
            form.findViewById(R.id.button_create).performClick();
            // The second submit passes the form's checks; the form finishing is the point after
            // which the toast is read.
            Account.await("form closes", 30000, form::isFinishing);
            assertEquals(form.getString(R.string.str_usercreateactivity_usercreatedsuccess), ShadowToast.getTextOfLatestToast());

            // get() throws if no user with that e-mail was created, failing the test right here.
            PoibaseServer.User bert = server.users.values().stream()
                    .filter(u -> u.email.equals("bert@example.org")).findFirst().get();
            assertEquals("neu12345", bert.password);
            assertEquals("Berg", bert.lastName);
            // The sign-in with the new account can come after the form has closed, so it is
            // awaited rather than asserted.
            Account.await("sign-in as the new user", 30000, () -> String.valueOf(bert.id).equals(client.userId));
        } finally {
            server.stop();
        }
    }
}
