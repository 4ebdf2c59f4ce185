/*
 * Dialog click listener whose onClick is empty, so a click runs no code here.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class ClickCloseListener implements DialogInterface.OnClickListener
{
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
   }
