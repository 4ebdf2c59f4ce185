/*
 * Does nothing when the dialog it is set on is cancelled.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class ExceedCancelNoopListener implements DialogInterface.OnCancelListener {
  @Override
  public void onCancel(DialogInterface dialog) {}
}
