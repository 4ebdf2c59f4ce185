/*
 * On a positive answer, clears the activity's selected IDs, unchecks the listener's checkbox and
 * has the adapter redraw; a negative answer changes nothing.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

public class OfflineSelectionResetConfirmListener implements ConfirmDialog.ConfirmListener
{

  public final ResetSelectionListener selectionListener;

  public OfflineSelectionResetConfirmListener(ResetSelectionListener selectionListener)
  {
    this.selectionListener = selectionListener;
  }

  @Override
  public void onPositive(Boolean result)
  {
    // Each part is null-checked, so a missing list, checkbox or adapter is skipped.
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
  public void onNegative(Boolean result)
  {

  }

}
