/*
 * Runs on the UI thread after a successful login. It replaces loginStatus with the success text
 * only when the status currently equals the failure text, and otherwise leaves it unchanged.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;

public final class LoginSuccessRunnable implements Runnable {
    public final LoginCallback callback;

    public LoginSuccessRunnable(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback.activity.loginStatus.compareTo(callback.activity.getString(R.string.str_login_failed)) == 0) {
            callback.activity.loginStatus = callback.activity.getString(R.string.str_login_successful);
        }

    }
}
