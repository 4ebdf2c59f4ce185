/*
 * Focus listener for the password field that ignores every focus change.
 */
package de.calrenix.poibase.gui;

import android.view.View;

public final class PasswordFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
    }
}
