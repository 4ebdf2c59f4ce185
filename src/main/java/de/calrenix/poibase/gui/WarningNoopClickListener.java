/*
 * Cancel-button listener of the 20404 exceed dialog; it stores nothing.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class WarningNoopClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {}
}
