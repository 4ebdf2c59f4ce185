package de.calrenix.poibase.gui;

import app.routing.BackgroundModeDialog;

/**
 * Runs after the reset dialog is confirmed. It empties the selection, unticks select all and
 * redraws the list.
 */
public class ResetConfirmListener implements BackgroundModeDialog.ConfirmListener
{

  public final ResetSelectionListener selectionListener;

  public ResetConfirmListener(ResetSelectionListener selectionListener)
  {
    this.selectionListener = selectionListener;
  }

  @Override
  public void onConfirm(Boolean result)
  {
    // The selection is null after cancel.
    if (selectionListener.activity.selectedIds != null)
    {
      selectionListener.activity.selectedIds.clear();
    }
    if (selectionListener.checkBox != null)
    {
      selectionListener.checkBox.setChecked(false);
    }
    if (selectionListener.activity.adapter != null)
    {
      selectionListener.activity.adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onCancel(Boolean result)
  {

  }

}
