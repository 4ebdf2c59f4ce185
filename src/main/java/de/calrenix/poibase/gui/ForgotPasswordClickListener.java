/*
 * Handles the lost-password button on LoginActivity by checking the email field with the same
 * empty and '@' rules as the sign-in form. If the check passes, it opens a ConfirmDialog whose
 * ResetConfirmListener holds the email captured at click time and starts the reset.
 */
package de.calrenix.poibase.gui;

import android.text.TextUtils;
import android.view.View;

import de.calrenix.poibase.R;

import app.routing.ConfirmDialog;

public final class ForgotPasswordClickListener implements View.OnClickListener {

    public final LoginActivity activity;

    @Override
    public final void onClick(View view) {
        // Clears the previous error first so only the current check's message shows.
        this.activity.emailField.setError(null);

        String email = this.activity.emailField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(email)) {
            this.activity.emailField.setError(this.activity.getString(R.string.error_field_required));
            focusView = this.activity.emailField;
            cancel = true;
        }
        else if (!email.contains("@")) {
            this.activity.emailField.setError(this.activity.getString(R.string.error_invalid_email));
            focusView = this.activity.emailField;
            cancel = true;
        }

        // On failure no dialog opens; focus moves to the email field so its error text is visible.
        if (cancel) {
            focusView.requestFocus();
        }
        else {
            ConfirmDialog bmd = new ConfirmDialog(view.getContext(), this.activity.getString(R.string.str_loginactivity_resendpw), 2);
            bmd.yesText = this.activity.getString(R.string.str_loginactivity_resetpw);
            bmd.noText = this.activity.getString(R.string.cancel);
            bmd.listener = new ResetConfirmListener(this, email);
            bmd.show();
        }
    }

    public ForgotPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }
}
