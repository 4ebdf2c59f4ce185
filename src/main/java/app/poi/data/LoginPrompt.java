/*
 * Runnable that uses a confirm dialog on the application instance to ask the user whether to log
 * in, and starts the login activity if they confirm. Either answer releases the client's login
 * semaphore once, so a thread waiting on it resumes whichever choice is made.
 */
package app.poi.data;

import android.content.Intent;

import app.routing.ConfirmDialog;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.LoginActivity;

public final class LoginPrompt implements Runnable {
    public final PoiApiClient client;

    public LoginPrompt(PoiApiClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Prompt the user to log in
        ConfirmDialog dlg = new ConfirmDialog(PoibaseApp.getInstance(),
                PoibaseApp.getInstance().getString(R.string.str_poiapi_userfoundaskpw), 2);
        dlg.listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public final void onPositive(Boolean data) {
                Intent intent = new Intent(PoibaseApp.getInstance(), LoginActivity.class);
                // The activity is started from the application context rather than from an
                // activity, and Android requires the new-task flag in that case.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PoibaseApp.getInstance().startActivity(intent);
                // Wake up waiting threads
                client.loginSemaphore.release();
            }

            @Override
            public final void onNegative(Boolean data) {
                // Wake up waiting threads
                client.loginSemaphore.release();
            }
        };
        dlg.show();
    }
}
