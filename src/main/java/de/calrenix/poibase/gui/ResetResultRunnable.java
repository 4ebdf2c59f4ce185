/*
 * Completes a password reset on the UI thread: hides the progress indicator, reloads the password
 * field from key_settings_password (emptied by PasswordResetThread on success), and shows the
 * result message in an info dialog.
 */
package de.calrenix.poibase.gui;

import android.content.SharedPreferences;

import prefs.PreferencesHelper;
import app.routing.AppUtils;

public final class ResetResultRunnable implements Runnable {

    public final PasswordResetThread thread;
    public final String message;

    @Override
    public final void run() {
        PasswordResetThread prt = this.thread;
        prt.confirmListener.clickListener.activity.showProgress(false);
        SharedPreferences settings = PreferencesHelper.getPreferences(prt.confirmListener.clickListener.activity);
        prt.confirmListener.clickListener.activity.passwordField.setText(settings.getString("key_settings_password", ""));
        AppUtils.showInfoDialogOnMain(this.message);
    }

    public ResetResultRunnable(PasswordResetThread prt, String message) {
        thread = prt;
        this.message = message;
    }
}
