/*
 * Does nothing on click, so the acoustic warning count dialog's Cancel button changes no setting.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class CountDismissClickListener implements DialogInterface.OnClickListener
   {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
   }
