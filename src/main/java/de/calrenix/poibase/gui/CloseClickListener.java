/*
 * Handles the info panel's close button. If there are unsaved edits, shown by a visible save
 * button, it asks for confirmation through ConfirmDialog and lets ConfirmDiscardListener finish
 * the close. Otherwise it restores the edit controls and clears the map selection at once.
 */
package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.Button;

import de.calrenix.poibase.R;

import app.routing.ConfirmDialog;

public final class CloseClickListener implements View.OnClickListener {
  public CloseClickListener(BasePoiInfoFragment fragment) {
    this.fragment = fragment;
  }

  public final BasePoiInfoFragment fragment;

  @Override
  public void onClick(View arg0) {
    Button save = (Button) this.fragment.rootView.findViewById(R.id.edit_save);
    if (save != null && save.getVisibility() == View.VISIBLE) {
      ConfirmDialog dialog =
          new ConfirmDialog(
              this.fragment.getActivity(),
              this.fragment.getString(R.string.discard_changes),
              2);
      dialog.listener = new ConfirmDiscardListener(this);
      dialog.show();
      // The fragment is left as it is until the user answers the dialog.
      return;
    }
    this.fragment.showEditControls();
    this.fragment.resetMapState();
  }
}
