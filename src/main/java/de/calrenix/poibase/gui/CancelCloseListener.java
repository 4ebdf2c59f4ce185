/*
 * Ignores cancellation of the mobile camera age dialog, leaving the setting as it was.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class CancelCloseListener implements DialogInterface.OnCancelListener
{
      @Override
      public void onCancel(DialogInterface dialog)
      {
      }
   }
