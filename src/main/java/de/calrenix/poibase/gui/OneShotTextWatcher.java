package de.calrenix.poibase.gui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * StandardTextWatcher, needed for speech recognition that writes into an input field,
 * to be informed that the value has been completely written and it can be used by the application
 * now.
 */
public final class OneShotTextWatcher implements TextWatcher {
    private final EditText field;
    private final SearchLocationActivity.ActionCallback callback;

    public OneShotTextWatcher(EditText field, SearchLocationActivity.ActionCallback callback) {
        this.field = field;
        this.callback = callback;
    }

    /**
     * The callback runs at most once per watcher, on the first text change of any kind. Removing
     * the watcher first stops changes made by the callback from running it again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Den Listener direkt wieder entfernen, damit er nicht erneut feuert
        field.removeTextChangedListener(this);

        SearchLocationActivity.ActionCallback c = this.callback;
        if (c != null) {
            s.toString();
            c.onDone();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nicht benötigt
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Hier nicht verwenden
    }
}
