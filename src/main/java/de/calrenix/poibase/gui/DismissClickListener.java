/*
 * Does nothing on click, so the voice recognition mode dialog's Cancel button changes no setting.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
   }
