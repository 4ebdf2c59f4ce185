package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.CheckBox;

import de.calrenix.poibase.R;
import app.routing.ConfirmDialog;

/**
 * Asks for confirmation before resetting. The reset itself runs in OfflineSelectionResetConfirmListener, which
 * reads activity and checkBox from here.
 */
public class ResetSelectionListener implements View.OnClickListener
{

  public final SelectOfflineActivity activity;

  public final CheckBox checkBox;

  public ResetSelectionListener(SelectOfflineActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }

  @Override
  public void onClick(View v)
  {
    ConfirmDialog dlgConfirm =
        new ConfirmDialog(activity, activity.getString(R.string.reset_selection), 2);
    dlgConfirm.listener = new OfflineSelectionResetConfirmListener(this);
    dlgConfirm.show();
  }

}
