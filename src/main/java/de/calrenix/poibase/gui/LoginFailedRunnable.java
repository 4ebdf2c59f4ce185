/*
 * Runs on the UI thread after a failed login and sets the activity's loginStatus to the localized
 * failure text, writing it only when the current text differs.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;

public final class LoginFailedRunnable implements Runnable {
    public final LoginCallback callback;

    public LoginFailedRunnable(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback.activity.loginStatus.compareTo(callback.activity.getString(R.string.str_login_failed)) != 0) {
            callback.activity.loginStatus = callback.activity.getString(R.string.str_login_failed);
        }
    }
}
