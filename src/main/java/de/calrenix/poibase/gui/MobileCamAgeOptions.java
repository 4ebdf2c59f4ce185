/*
 * Lists the four mobile camera age labels for the camping version, from one year up to all places.
 * That dialog gives its slider a minimum of 2, so progress 2..5 maps to indices 0..3.
 */
package de.calrenix.poibase.gui;

import androidx.fragment.app.Fragment;

import de.calrenix.poibase.R;

import java.util.ArrayList;

public final class MobileCamAgeOptions extends ArrayList<String>
{
      public MobileCamAgeOptions(WarningItemClickListener listener)
      {
         // The adding order must match the slider steps: index 0 pairs with progress 2.
         super();
         add(listener.fragment.getString(R.string.active_in_last_1year));
         Fragment fragment = listener.fragment;
         add(fragment.getString(R.string.active_in_last_2years));
         add(fragment.getString(R.string.active_in_last_3years));
         add(fragment.getString(R.string.all_mobilecam_places));
      }
   }
