package speech;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Binds a text field of a search form to the button that submits it: the keyboard's action key
 * (or Enter) in the field clicks the button, whether the text was typed or dictated. Fields that
 * take dictation (a speech target other than -1) also set the language used for speech input;
 * the country selection updates it later.
 */
public final class FieldSpeechBinder {
    /**
     * Iso code of the language for speech input into the bound fields; empty until a field with
     * a speech target is bound.
     */
    public static String currentLanguage = "";

    private FieldSpeechBinder() {
    }

    public static void bind(final Activity activity, int fieldId, int buttonId, int speechTargetId, String language) {
        if (speechTargetId != -1 && language != null) {
            currentLanguage = language;
        }
        final TextView field = activity.findViewById(fieldId);
        final View button = activity.findViewById(buttonId);
        if (field == null || button == null) {
            return;
        }
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (enter && event.getAction() != KeyEvent.ACTION_DOWN) {
                    // The key release of an Enter already handled on its key down.
                    return true;
                }
                if (enter || (actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_NONE)) {
                    if (button.isEnabled() && button.getVisibility() == View.VISIBLE) {
                        button.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
