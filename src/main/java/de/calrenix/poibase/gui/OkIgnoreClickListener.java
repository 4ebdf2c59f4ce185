/*
 * Does nothing on click, so the visual warning dialog's Cancel button changes no setting.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class OkIgnoreClickListener implements DialogInterface.OnClickListener
{
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
   }
