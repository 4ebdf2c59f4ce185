package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.CheckBox;

import de.calrenix.poibase.R;
import app.routing.BackgroundModeDialog;

/**
 * Asks for confirmation before resetting. The reset itself runs in ResetConfirmListener, which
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
    BackgroundModeDialog dlgConfirm =
        new BackgroundModeDialog(activity, activity.getString(R.string.reset_selection), 2);
    dlgConfirm.listener = new ResetConfirmListener(this);
    dlgConfirm.show();
  }

}
