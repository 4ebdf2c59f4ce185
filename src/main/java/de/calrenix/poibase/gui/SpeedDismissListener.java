/*
 * Does nothing on click, so the speed tolerance dialog's Cancel button changes no setting.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class SpeedDismissListener implements DialogInterface.OnClickListener
   {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
   }
