/*
 * Handles the reset confirmation: yes shows the login screen's progress indicator and starts a
 * PasswordResetThread with the captured email, and no does nothing.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

public final class ResetConfirmListener implements ConfirmDialog.ConfirmListener {
    public final ForgotPasswordClickListener clickListener;

    public final String email;

    @Override
    public final void onPositive(Boolean enableBackgroundMode) {
        this.clickListener.activity.showProgress(true);
        Thread passwordResetThread = new PasswordResetThread(this);
        passwordResetThread.start();
    }

    public ResetConfirmListener(ForgotPasswordClickListener parent, String email) {
        this.clickListener = parent;
        this.email = email;
    }

    @Override
    public final void onNegative(Boolean result) {

    }
}
