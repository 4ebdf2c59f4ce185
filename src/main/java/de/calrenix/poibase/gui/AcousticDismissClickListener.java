/*
 * Does nothing on click, so the acoustic warning dialog's Cancel button leaves every setting
 * unchanged.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class AcousticDismissClickListener implements DialogInterface.OnClickListener
{
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
   }
