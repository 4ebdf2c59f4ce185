/*
 * Does nothing on click, so the search angle dialog's Cancel button changes no setting.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class SpeedDismissClickListener implements DialogInterface.OnClickListener
   {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
   }
