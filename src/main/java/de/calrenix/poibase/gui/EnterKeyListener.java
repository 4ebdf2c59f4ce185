package de.calrenix.poibase.gui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

/**
 * Clicks the given button when the done action of the soft keyboard is triggered.
 */
public final class EnterKeyListener implements TextView.OnEditorActionListener {
  public final Button mButton;

  public EnterKeyListener(Button button) {
    mButton = button;
  }

  /**
   * Only the done action is consumed. Other actions return false, so the default keyboard handling
   * still applies.
   */
  @Override
  public boolean onEditorAction(TextView textView, int id,
                                KeyEvent keyEvent) {
    boolean handled = false;
    if (id == EditorInfo.IME_ACTION_DONE) {
      mButton.callOnClick();
      handled = true;
    }
    return handled;
  }
}
