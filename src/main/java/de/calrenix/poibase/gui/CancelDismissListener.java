/*
 * Ignores cancellation of the search angle dialog, leaving the setting as it was.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class CancelDismissListener implements DialogInterface.OnCancelListener
{
      @Override
      public void onCancel(DialogInterface dialog)
      {
      }
   }
