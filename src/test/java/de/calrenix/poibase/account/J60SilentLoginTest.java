/*
 * Starts the app twice against a local test server to check the launcher's silent sign-in from
 * saved settings. The first start saves the right password and waits until the shared login client
 * reaches state 2 with a user id, then checks that id and the server's session against the
 * server's user. The second start resets the shared client, saves a wrong password and waits for
 * the main activity's status to show the login-failed text. Finally a login task is set on a free
 * lock, and a caller on another thread must return within ten seconds.
 */
package de.calrenix.poibase.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.poi.data.PoiApiClient;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J60: the launcher signs the saved user in silently; a wrong saved password is refused. */
@RunWith(RobolectricTestRunner.class)
public class J60SilentLoginTest {
    @Test
    public void launcherSignsInSavedUserAndRefusesWrongPassword() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            PoibaseServer.User anna = server.addUser("anna@example.org", "geheim123");
            PoiApiClient client = PoiApiClient.INSTANCE;

            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            Account.launch();
            // State 2 alone is also reached by a guest session with empty saved login data, so the
            // user id must be set too.
            Account.await("silent login", 30000, () -> client.loginState.get() == 2 && client.userId != null);
            assertEquals(String.valueOf(anna.id), client.userId);
            // The client's session id must exist in the server's session table and belong to the
            // same user.
            assertEquals(Integer.valueOf(anna.id), server.sessions.get(client.sessionId).userId);

            // The next start of the app, with a wrong saved password.
            Account.freshClient();
            // Same e-mail with another password; freshClient has cleared the user and session, so
            // the launcher has to sign in anew.
            Account.saveLogin("anna@example.org", "falsch456");
            POIbaseMainActivity main = (POIbaseMainActivity) Account.launch();
            String failed = main.getString(R.string.str_login_failed);
            // The refusal is read from the main activity's loginStatus, compared with the string
            // resource rather than a literal text.
            Account.await("refused login", 30000, () -> failed.equals(main.loginStatus));
            assertFalse(client.isLoggedIn(false));
            assertNull(client.userId);

            // A caller that takes the lock after the login ended, before its starter woke, does not wait forever.
            Account.await("no login running", 30000, () -> !client.loginLock.isLocked());
            // Set by hand while no one holds the lock, so ensureAuthenticated finds a task that no
            // running login will finish.
            client.loginTask = client.new LoginTask(client.clientConfig);
            Thread caller = new Thread(() -> client.ensureAuthenticated(false));
            caller.start();
            // The bounded join keeps a blocked caller from hanging the test; isAlive then tells
            // whether it returned.
            caller.join(10000);
            assertFalse(caller.isAlive());
        } finally {
            server.stop();
        }
    }
}
