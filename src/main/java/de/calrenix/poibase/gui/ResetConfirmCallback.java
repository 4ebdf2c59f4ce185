/*
 * Handles the answer to the reset confirmation. Yes clears the flagged POIs and then closes the
 * hosting Activity; No does nothing.
 */
package de.calrenix.poibase.gui;

import app.poi.data.OfflinePoiManager;

import app.routing.ConfirmDialog;

public final class ResetConfirmCallback implements ConfirmDialog.ConfirmListener
   {
      public final WarningItemClickListener this$0;

      public ResetConfirmCallback(WarningItemClickListener listener)
      {
         this$0 = listener;
      }

   @Override
   public void onNegative(Boolean result)
   {
   }
      @Override
      public void onPositive(Boolean result)
      {
         OfflinePoiManager.clearFlaggedPois(this$0.fragment.getActivity());
         // The Activity is finished only while the fragment is still attached.
         if (this$0.fragment.getActivity() != null)
         {
            final WarningSettingsFragment fragment = this$0.fragment;
            fragment.getActivity().finish();
         }
      }
   }
