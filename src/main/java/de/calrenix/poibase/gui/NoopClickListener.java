/*
 * Empty button listener; the dialog's own button handling closes the dialog.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class NoopClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
