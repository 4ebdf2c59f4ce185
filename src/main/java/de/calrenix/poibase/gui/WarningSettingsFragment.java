/*
 * Builds one of two warning settings lists, chosen by the ITEM extra of the hosting Activity's
 * Intent: 1 gives the speed camera warning list and 101 gives the audio sub-list. Each row's
 * summary text comes from describeSetting, which turns a stored value or a set of AppSettings
 * flags into a sentence. Taps go to WarningItemClickListener, whose dialogs save a setting and
 * then call refreshOnUiThread with this fragment and its saved state. For any other ITEM value the
 * list stays empty, though the header colours are still set.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.outline.b1_2;
import app.outline.j_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.pois.SpeedcamsVisible;

import app.routing.AppUtils;

import java.util.ArrayList;

import app.ui2.ActivityCreatedRunnable;

public class WarningSettingsFragment extends MoreFragment2
{

   /**
    * Does nothing when the fragment has no Activity, so a dialog finishing after the screen is
    * gone posts no work. Otherwise an ActivityCreatedRunnable carrying the fragment and bundle
    * runs on the UI thread, which is safe to call from a background callback.
    */
   public static void refreshOnUiThread(final WarningSettingsFragment warningSettingsFragment, final Bundle savedInstanceState)
   {

      final BaseActivity activity = (BaseActivity) warningSettingsFragment.getActivity();
      if (activity != null)
      {
         activity.runOnUiThread(new ActivityCreatedRunnable(warningSettingsFragment, savedInstanceState));
      }
   }

   /**
    * Chooses a branch by comparing which, ignoring case, against a preference key, a flag's
    * toString or class name, or the text "10108". Only numeric settings use value; the flag
    * branches read AppSettings directly, so callers pass 0 for them. The result is null when which
    * matches nothing or when value falls outside a branch's cases, for example speech recognition
    * mode 4.
    */
   public final String describeSetting(int value, String which)
   {
      String result = null;
      // Either visual flag's name selects this branch, so the row can be looked up by either one.
      if (which.compareToIgnoreCase(AppSettings.abstractSecondBit4.toString()) == 0 || which.compareToIgnoreCase(AppSettings.abstractSecondBit2.toString()) == 0)
      {
         // The four combinations of abstractSecondBit4 and abstractSecondBit2 give the same four
         // texts, in the same order, as the visual dialog items 0..3.
         String description = PoibaseApp.getInstance().getResources().getString(R.string.settings_visual_warning_txt);
         if (!AppSettings.abstractSecondBit4.isFlagSet() && !AppSettings.abstractSecondBit2.isFlagSet())
         {
            result = j_2.l(description, " ").append(getString(R.string.none).toLowerCase()).toString();
         }
         else if (AppSettings.abstractSecondBit4.isFlagSet() && !AppSettings.abstractSecondBit2.isFlagSet())
         {
            result = j_2.f(this, R.string.only_fixed, j_2.l(description, " "));
         }
         else if (!AppSettings.abstractSecondBit4.isFlagSet() && AppSettings.abstractSecondBit2.isFlagSet())
         {
            result = j_2.f(this, R.string.only_mobiles, j_2.l(description, " "));
         }
         else if (AppSettings.abstractSecondBit4.isFlagSet() && AppSettings.abstractSecondBit2.isFlagSet())
         {
            result = j_2.f(this, R.string.mobiles_and_fixed, j_2.l(description, " "));
         }
      }
      else if (which.compareToIgnoreCase("key_settings_first_warning") == 0)
      {
         String description = PoibaseApp.getInstance().getResources().getString(R.string.summary_search_radius);
         // For example, value 20 becomes the description, a space, "20 ", and then j_2.f with the
         // seconds resource.
         StringBuilder text = new StringBuilder().append(description).append(" ");
         text.append(value).append(" ");
         result = j_2.f(this, R.string.seconds, text);
      }
      else if (which.compareToIgnoreCase("key_settings_search_angle") == 0)
      {
         String description = PoibaseApp.getInstance().getResources().getString(R.string.summary_search_angle);
         // For example, 90 yields the description followed by " 90°".
         result = description + " " + value + (char) 176;
      }
      else if (which.compareToIgnoreCase("key_settings_mobile_timestamp") == 0)
      {
         String description = PoibaseApp.getInstance().getResources().getString(R.string.summary_mobileTimestamp);

         // Values up to 24 count as the one-day step, and Integer.MAX_VALUE as all places.
         // Everything else is shown in months.
         if (value <= 24)
         {
            result = j_2.f(this, R.string.only_active_mobiles, j_2.l(description, " "));
         }
         else if (value == Integer.MAX_VALUE)
         {
            result = j_2.f(this, R.string.actives_and_mobiles, j_2.l(description, " "));
         }
         else
         {
            // Integer division: 8640 / 24 = 360, then / 30 = 12 months. An interval that is not a
            // whole number of months is rounded down.
            int ageInMonths = (value / 24) / 30;
            StringBuilder text = j_2.l(description, " ");
            text.append(getString(R.string.activated_since)).append(" ").append(ageInMonths).append(" ");
            result = j_2.f(this, R.string.months, text);
         }
      }
      else if (which.compareToIgnoreCase("key_vote_speechrecmode") == 0)
      {
         String description = PoibaseApp.getInstance().getResources().getString(R.string.settings_speechrec_summary);
         // Modes 0..3 follow the dialog item order. Mode 3 appends the lowercased "all" text
         // directly instead of going through j_2.f.
         if (value == 0)
         {
            result = j_2.f(this, R.string.none, j_2.l(description, " "));
         }
         else if (value == 1)
         {
            result = j_2.f(this, R.string.only_fixed, j_2.l(description, " "));
         }
         else if (value == 2)
         {
            result = j_2.f(this, R.string.only_mobiles, j_2.l(description, " "));
         }
         else if (value == 3)
         {
            StringBuilder text = j_2.l(description, " ");
            text.append(getString(R.string.all).toLowerCase());
            result = text.toString();
         }
      }
      else if (which.compareToIgnoreCase(AppSettings.abstractSecondBit16.toString()) == 0 || which.compareToIgnoreCase(AppSettings.abstractSecondBit8.toString()) == 0)
      {
         // Acoustic flags: abstractSecondBit16 alone means fixed only, abstractSecondBit8 alone
         // means mobiles only, both means fixed and mobiles, and neither means off or only when
         // too fast.
         final String description = PoibaseApp.getInstance().getResources().getString(R.string.settings_acoustic_warning_txt);
         if (!AppSettings.abstractSecondBit16.isFlagSet() && !AppSettings.abstractSecondBit8.isFlagSet())
         {
            result = j_2.f(this, R.string.warningOffOrIfTooFast, j_2.l(description, " "));
         }
         else if (AppSettings.abstractSecondBit16.isFlagSet() && !AppSettings.abstractSecondBit8.isFlagSet())
         {
            result = j_2.f(this, R.string.only_fixed, j_2.l(description, " "));
         }
         else if (!AppSettings.abstractSecondBit16.isFlagSet() && AppSettings.abstractSecondBit8.isFlagSet())
         {
            result = j_2.f(this, R.string.only_mobiles, j_2.l(description, " "));
         }
         else if (AppSettings.abstractSecondBit16.isFlagSet() && AppSettings.abstractSecondBit8.isFlagSet())
         {
            result = j_2.f(this, R.string.mobiles_and_fixed, j_2.l(description, " "));
         }
      }
      else if (which.compareToIgnoreCase("key_settings_acoustic_warning_count") == 0)
      {
         // count stays empty for any value outside 1..3, so then only the description and a space
         // are passed to b1_2.g.
         String count = "";
         if (value == 3)
         {
            count = getString(R.string.both_warnings);
         }
         else if (value == 1)
         {
            count = getString(R.string.only_first_warning);
         }
         else if (value == 2)
         {
            count = getString(R.string.only_second_warning);
         }
         result = b1_2.g(PoibaseApp.getInstance().getResources().getString(R.string.settings_acoustic_warning_count_txt), " ", count);
      }
      else if (which.compareToIgnoreCase("key_settings_exceeding_speed") == 0)
      {
         final String description = PoibaseApp.getInstance().getResources().getString(R.string.settings_exceeding_speed_txt);
         // -1 means the speed warning is turned off
         if (value == -1)
         {
            result = j_2.f(this, R.string.never_warn, j_2.l(description, " "));
         }
         else
         {
            // For example, 20 gives the description, the "from" text, " 20km/h " and the too-fast
            // text.
            result = j_2.l(description, " ").append(getString(R.string.from_followed_by_toofast))
                  .append(" ").append(value).append("km/h ").append(getString(R.string.toofast)).toString();
         }
      }
      else if (which.compareToIgnoreCase(AppSettings.abstractSecondBit32.getClass().getName()) == 0)
      {
         // This branch matches the flag's class name rather than its toString. onActivityCreated
         // passes the same class name for row 10105.
         final String description = PoibaseApp.getInstance().getResources().getString(R.string.settings_spoken_warning_summary);
         if (AppSettings.abstractSecondBit32.isFlagSet())
         {
            result = j_2.f(this, R.string.warningtone, j_2.l(description, " "));
         }
         else
         {
            result = j_2.f(this, R.string.spoken_warning, j_2.l(description, " "));
         }
      }
      else if (which.compareToIgnoreCase("key_speedcam_prio_dummy") == 0)
      {
         final String description = PoibaseApp.getInstance().getResources().getString(R.string.settings_priority_summary);
         // When abstractThirdBit268435456 is set, the text says no warning is given; otherwise it
         // says a warning is given.
         if (AppSettings.abstractThirdBit268435456.isFlagSet())
         {
            result = j_2.f(this, R.string.dont_warn, j_2.l(description, " "));
         }
         else
         {
            result = j_2.f(this, R.string.do_warning, j_2.l(description, " "));
         }
      }

      else if (which.compareToIgnoreCase(Integer.toString(10108)) == 0)
      {
         // Matched by the text "10108", the sortOrder of the speaker engine row. The text names
         // the TTS engine when abstractThirdBit32 is set and the spoken files otherwise.
         final String description = PoibaseApp.getInstance().getString(R.string.used_speaker_descr);
         if (AppSettings.abstractThirdBit32.isFlagSet())
         {
            result = j_2.d(R.string.tts_engine, j_2.l(description, " "));
         }
         else
         {
            result = j_2.d(R.string.spoken_files, j_2.l(description, " "));
         }
      }

      return result;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);

      ArrayList<MoreItem> list = new ArrayList<>();
      // The adapter wraps list before items are added. The entries added below are shown when
      // the list view lays out.
      setListAdapter(new MoreListAdapter(getActivity(), list));
      // Stays -1 when there is no Activity, no Intent or no ITEM extra, which leads to the empty
      // list.
      int which = -1;

      if (getActivity() != null)
      {
         if (getActivity().getIntent() != null)
         {
            which = getActivity().getIntent().getIntExtra("ITEM", -1);
         }
      }

      // The icon, title and detail views belong to the Activity's layout, not to this fragment's
      // list.
      ImageView mIcon = (ImageView) getActivity().findViewById(R.id.icon);
      TextView mLabel = (TextView) getActivity().findViewById(R.id.title);
      TextView mDescription = (TextView) getActivity().findViewById(R.id.detail);

      mLabel.setTextColor(getResources().getColor(R.color.poibase_green));
      mLabel.setTypeface(null, Typeface.BOLD);
      mDescription.setTextColor(getResources().getColor(R.color.divider));
      if (which == 1)
      {
         mIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_acoustic_stationary));
         mLabel.setText(R.string.str_optionsfragment_speedcamwarning);
         mDescription.setText(R.string.str_optionsfragment_speedcamconfig);
         // The order of adding is the display order. Each sortOrder is the key
         // WarningItemClickListener branches on.
         list.add(new MoreItem(SpeedcamsVisible.getInstance(), getResources().getDrawable(R.drawable.ic_settings_speecam_map)));
         list.add(new MoreItem(101, getResources().getDrawable(R.drawable.ic_settings_spoken_warning), getString(R.string.settings_audio_title), getString(R.string.settings_audio_summary)));
         // The visual row's summary reads the flags, so the 0 passed as value is not used.
         list.add(new MoreItem(102, getResources().getDrawable(R.drawable.ic_settings_visual_stationary), getString(R.string.str_visual_speedcam_warning), describeSetting(0, AppSettings.abstractSecondBit4.toString())));
         list.add(new MoreItem(104, getResources().getDrawable(R.drawable.ic_settings_vicinity), getString(R.string.search_radius), describeSetting(AppSettings.firstWarning, "key_settings_first_warning")));
         list.add(new MoreItem(103, getResources().getDrawable(R.drawable.ic_settings_angle), getString(R.string.search_angle), describeSetting(AppSettings.searchAngle, "key_settings_search_angle")));
         list.add(new MoreItem(105, getResources().getDrawable(R.drawable.ic_settings_currentness), getString(R.string.title_summaryTimestamp), describeSetting(AppSettings.mobileInterval, "key_settings_mobile_timestamp")));
         list.add(new MoreItem(106, getResources().getDrawable(R.drawable.ic_settings_speechrecognition), getString(R.string.settings_speechrec_title), describeSetting(AppSettings.speechRecMode, "key_vote_speechrecmode")));
         // The reset row appears only in the camping version, the same condition that changes the
         // age labels in the 105 dialog.
         if (AppUtils.isCampingVersion())
         {
            list.add(new MoreItem(107, getResources().getDrawable(R.drawable.ic_speedcam), getString(R.string.uninstallSpeedcamWarning), getString(R.string.uninstallSpeedcamWarningDescr)));
         }
      }
      else if (which == 101)
      {
         mIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_spoken_warning));
         mLabel.setText(R.string.settings_audio_title);
         mDescription.setText(R.string.settings_audio_summary);
         // This key is the flag's class name, matching the describeSetting branch that tests
         // getClass().getName().
         list.add(new MoreItem(10105, getResources().getDrawable(R.drawable.ic_settings_spoken_warning), getString(R.string.settings_spoken_warning_title), describeSetting(0, AppSettings.abstractSecondBit32.getClass().getName())));
         list.add(new MoreItem(10107, getResources().getDrawable(R.drawable.ic_settings_acoustic_stationary), getString(R.string.str_acoustic_speedcam_warning), describeSetting(0, AppSettings.abstractSecondBit16.toString())));
         list.add(new MoreItem(10102, getResources().getDrawable(R.drawable.ic_settings_acoustic_stationary), getString(R.string.str_acoustic_speedcam_count_warning), describeSetting(AppSettings.acousticWarningCount, "key_settings_acoustic_warning_count")));
         list.add(new MoreItem(10104, getResources().getDrawable(R.drawable.ic_settings_tolerance), getString(R.string.str_speedcam_warning), describeSetting(AppSettings.exceedingSpeed, "key_settings_exceeding_speed")));
         // The speaker engine row is hidden while abstractSecondBit134217728 is set;
         // TestOutputCallback also checks that flag.
         if (!AppSettings.abstractSecondBit134217728.isFlagSet())
         {
            list.add(new MoreItem(10108, getResources().getDrawable(R.drawable.ic_settings_spoken_warning), getString(R.string.speaker_engine), describeSetting(0, Integer.toString(10108))));
         }
      }

      // The listener keeps savedInstanceState so its dialogs can pass it back through
      // refreshOnUiThread.
      getListView().setOnItemClickListener(new WarningItemClickListener(this, savedInstanceState));

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
   }
}
