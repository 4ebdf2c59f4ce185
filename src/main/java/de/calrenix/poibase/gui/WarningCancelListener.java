/*
 * Cancel listener of the 20404 exceed dialog; cancelling it stores nothing.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class WarningCancelListener implements DialogInterface.OnCancelListener {
  @Override
  public void onCancel(DialogInterface dialog) {}
}
