/*
 * Ignores cancellation of the speed tolerance dialog, leaving the setting as it was.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class SpeedCancelListener implements DialogInterface.OnCancelListener
   {
      @Override
      public void onCancel(DialogInterface dialog)
      {
      }
   }
