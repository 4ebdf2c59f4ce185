/*
 * Lets the keyboard submit a form: the Enter key (key code 66, Android's KEYCODE_ENTER) or the
 * IME's Done or Next action clicks the given button and consumes the event.
 */
package de.calrenix.poibase.gui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final Button button;

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // keyEvent is null for plain IME actions, so it is checked before its key code is read;
        // any other action returns false and gets default handling.
        if (((keyEvent != null) && (keyEvent.getKeyCode() == 66)) ||
                (id == EditorInfo.IME_ACTION_DONE) ||
                (id == EditorInfo.IME_ACTION_NEXT)) {
            this.button.callOnClick();
            return true;
        }
        return false;
    }

    public EditorActionListener(Button button) {
        this.button = button;
    }
}
