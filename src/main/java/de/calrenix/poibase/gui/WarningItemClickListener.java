/*
 * Routes a tap on a warning settings row to the matching dialog or screen. An item's enumRadio
 * wins if present; otherwise its sortOrder picks the branch. Most dialog branches read the current
 * value from AppSettings, preselect it in a single-choice list or a DiscreteSeekBar, and give a
 * shared AtomicInteger or the slider to a separate OK listener. Those listeners write AppSettings,
 * often persist a string preference, and call WarningSettingsFragment.refreshOnUiThread with the
 * fragment and bundle stored here. Cancel buttons and cancel events get listeners with empty
 * bodies, so nothing is written unless OK is pressed.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.custom.RoundArc;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.ChoiceDialogBuilder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class WarningItemClickListener implements AdapterView.OnItemClickListener
{
   /**
    * The fragment whose list was tapped. Dialogs take their Activity and strings from it, and the
    * OK listeners read it back through this$0.fragment.
    */
   public final WarningSettingsFragment fragment;
   /**
    * The savedInstanceState given to the fragment's onActivityCreated. It is handed unchanged to
    * every refreshOnUiThread call and may be null.
    */
   public final Bundle bundle;

   public WarningItemClickListener(final WarningSettingsFragment fragment, final Bundle bundle)
   {
      this.fragment = fragment;
      this.bundle = bundle;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      // Without an adapter there is no row to look up, so the tap is ignored.
      if (fragment.getListAdapter() != null)
      {
         // position indexes the MoreItem list built in WarningSettingsFragment.onActivityCreated,
         // so the row order there decides which item arrives here.
         final MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) fragment.getListAdapter().getItem(position);
         SettingsEnumRadio schema = null;
         // A SettingsEnumRadio item shows its own dialog and skips the sortOrder dispatch;
         // RadioChangeListener refreshes the list when that dialog is confirmed.
         if (item.enumRadio != null)
         {
            schema = item.enumRadio;
            schema.showDialog(fragment.getActivity(), new RadioChangeListener(this));
         }
         else
         {
            final int sortOrder = item.sortOrder;
            if (sortOrder == 101)
            {
               // Opens a new SettingsWarningActivity with ITEM set to 101. WarningSettingsFragment
               // reads that extra to choose which list to build.
               final Intent confChooser = new Intent((BaseActivity) fragment.getActivity(), SettingsWarningActivity.class);
               confChooser.putExtra("ITEM", item.sortOrder);
               fragment.startActivity(confChooser);
            }
            else if (sortOrder == 106)
            {
               // The AtomicInteger starts at the stored mode, so the current item is preselected.
               // VoiceRecModeChoiceListener overwrites it on each pick and
               // VoiceRecModeSaveListener reads it on OK.
               AtomicInteger choiceVoiceRecMode = new AtomicInteger(AppSettings.speechRecMode);
               AlertDialog.Builder builder = new ChoiceDialogBuilder(fragment.getActivity());

               builder.setTitle(PoibaseApp.getInstance().getString(R.string.settings_speechrec_title)).setSingleChoiceItems(new CharSequence[]{fragment.getString(R.string.none).toLowerCase(),  //
                     fragment.getString(R.string.only_fixed),  //
                     fragment.getString(R.string.only_mobiles),  //
                     fragment.getString(R.string.all)  //
               }, choiceVoiceRecMode.get(), new VoiceRecModeChoiceListener(choiceVoiceRecMode)).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new VoiceRecModeSaveListener(this, choiceVoiceRecMode)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new DismissClickListener());
               builder.show();
            }
            else if (sortOrder == 105)
            {
               // Slider for AppSettings.mobileInterval. Its progress is a step index 0..5, not the
               // interval, and MobileTimestampSaveListener converts the step back.
               AlertDialog.Builder dialogBuilder = new ChoiceDialogBuilder(fragment.getActivity());
               View customView = View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);
               final DiscreteSeekBar seek = (DiscreteSeekBar) customView.findViewById(R.id.slider);
               final TextView valueText = (TextView) customView.findViewById(R.id.curValue);
               TextView subtitleText = (TextView) customView.findViewById(R.id.settingsDescr);
               subtitleText.setText(R.string.warning_quality_descr);
               subtitleText.setVisibility(View.VISIBLE);
               TextView leftText = (TextView) customView.findViewById(R.id.leftSide);
               TextView rightText = (TextView) customView.findViewById(R.id.rightSide);

               leftText.setText(R.string.max_actuality);
               rightText.setText(R.string.max_security);
               final ArrayList options;
               // The camping version offers four labels with a minimum of 2, so steps 2..5 map to
               // label indices 0..3. Other versions show six labels from step 0.
               if (AppUtils.isCampingVersion() == true)
               {
                  options = new MobileCamAgeOptions(this);
                  seek.setMin(2);
               }
               else
               {
                  seek.setMin(0);
                  options = new ArrayList<String>()
                  {
                     {
                        add(fragment.getString(R.string.only_active_cams_today));
                        add(fragment.getString(R.string.active_in_last_6months));
                        add(fragment.getString(R.string.active_in_last_1year));
                        add(fragment.getString(R.string.active_in_last_2years));
                        add(fragment.getString(R.string.active_in_last_3years));
                        add(fragment.getString(R.string.all_mobilecam_places));
                     }
                  };

               }
               seek.setMax(5);
               // This is the reverse of MobileTimestampSaveListener's table. An interval matching
               // none of the six values leaves the progress as this chain found it.
               if (AppSettings.mobileInterval == 24)
               {
                  seek.setProgress(0);
               }
               else if (AppSettings.mobileInterval == 24 * 30 * 6)
               {
                  seek.setProgress(1);
               }
               else if (AppSettings.mobileInterval == 24 * 30 * 12)
               {
                  seek.setProgress(2);
               }
               else if (AppSettings.mobileInterval == 24 * 30 * 24)
               {
                  seek.setProgress(3);
               }
               else if (AppSettings.mobileInterval == 24 * 30 * 36)
               {
                  seek.setProgress(4);
               }
               else if (AppSettings.mobileInterval == Integer.MAX_VALUE)
               {
                  seek.setProgress(5);
               }
               // The label index is progress minus minimum. For example, in the camping version
               // 24*30*12 gives progress 2, minus 2 gives index 0, the one-year label. Otherwise
               // 24 gives progress 0 and index 0, the today label.
               valueText.setText((CharSequence) options.get(seek.getProgress() - seek.getMin()));
               valueText.setVisibility(View.VISIBLE);
               // The popup is off because valueText already shows the step's text, and
               // MobileCamProgressListener keeps it current.
               seek.setIndicatorPopupEnabled(false);
               seek.setOnProgressChangeListener(new MobileCamProgressListener(valueText, options, seek));
               dialogBuilder.setView(customView);
               dialogBuilder.setTitle(R.string.announce_mobilecam_places).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new MobileTimestampSaveListener(this, seek)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new ClickCloseListener()).setOnCancelListener(new CancelCloseListener());
               dialogBuilder.show();
            }
            else if (sortOrder == 10105)
            {
               // Two-option dialog for the spoken warning setting. AppUtils.showChoiceDialog gets
               // the warning tone and spoken warning texts together with abstractSecondBit32, and
               // SpokenWarningTestCallback refreshes the list once it is done.
               final String title = PoibaseApp.getInstance().getString(R.string.settings_spoken_warning_title);
               final String yesText = fragment.getString(R.string.warningtone);
               final String noText = fragment.getString(R.string.spoken_warning);
               AppUtils.ResultCallback callback = new SpokenWarningTestCallback(this);
               AppUtils.showChoiceDialog(fragment.getActivity(), title, yesText, noText, 0, AppSettings.abstractSecondBit32, callback);

            }
            else if (sortOrder == 104)
            {
               // Slider for AppSettings.firstWarning, limited to 15..35, with the ends and the
               // current value labelled in seconds.
               final AlertDialog.Builder dialogBuilder = new ChoiceDialogBuilder(fragment.getActivity());
               final View customView = View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);
               final DiscreteSeekBar seek = (DiscreteSeekBar) customView.findViewById(R.id.slider);
               final TextView valueText = (TextView) customView.findViewById(R.id.curValue);
               TextView settingsDescr = (TextView) customView.findViewById(R.id.settingsDescr);
               settingsDescr.setText(R.string.time_until_arrival_speedcam);
               settingsDescr.setVisibility(View.VISIBLE);
               TextView leftText = (TextView) customView.findViewById(R.id.leftSide);
               TextView rightText = (TextView) customView.findViewById(R.id.rightSide);

               leftText.setText("MIN\n15 " + fragment.getString(R.string.seconds));
               rightText.setText("MAX\n35 " + fragment.getString(R.string.seconds));

               // The label is filled from the stored value before any slider change, so it is
               // correct as soon as the dialog opens.
               valueText.setText(AppSettings.firstWarning + " " + fragment.getString(R.string.seconds));
               valueText.setVisibility(View.VISIBLE);
               seek.setMin(15);
               seek.setMax(35);
               // The indicator format shows each step as, for example, "20s".
               seek.setIndicatorFormatter("%ds");
               seek.setProgress(AppSettings.firstWarning);
               // SearchRadiusLabelListener rewrites the label as the slider moves, and
               // SearchRadiusSaveListener reads the final progress on OK.
               seek.setOnProgressChangeListener(new SearchRadiusLabelListener(this, valueText));
               dialogBuilder.setView(customView);
               dialogBuilder.setTitle(R.string.search_radius).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new SearchRadiusSaveListener(this, seek)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new SkipClickListener()).setOnCancelListener(new CancelIgnoreListener());
               dialogBuilder.show();
            }
            else if (sortOrder == 103)
            {
               // Slider for AppSettings.searchAngle, limited to 30..180 degrees. The RoundArc
               // shows the angle as a sweep.
               final AlertDialog.Builder dialogBuilder = new ChoiceDialogBuilder(fragment.getActivity());
               final View customView = View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);
               final DiscreteSeekBar seek = (DiscreteSeekBar) customView.findViewById(R.id.slider);
               final TextView valueText = (TextView) customView.findViewById(R.id.curValue);
               TextView subtitleText = (TextView) customView.findViewById(R.id.settingsDescr);
               subtitleText.setText(R.string.search_angle_descr);
               subtitleText.setVisibility(View.VISIBLE);
               final RoundArc arc = (RoundArc) customView.findViewById(R.id.roundArc);
               arc.setVisibility(View.VISIBLE);
               // The arc starts at the stored angle, and postInvalidate schedules its redraw.
               arc.sweepAngle = AppSettings.searchAngle;
               arc.postInvalidate();

               TextView leftText = (TextView) customView.findViewById(R.id.leftSide);
               TextView rightText = (TextView) customView.findViewById(R.id.rightSide);

               leftText.setText("MIN\n30 " + fragment.getString(R.string.math_degrees));
               rightText.setText("MAX\n180" + fragment.getString(R.string.math_degrees));

               valueText.setText(AppSettings.searchAngle + " " + fragment.getString(R.string.math_degrees));
               valueText.setVisibility(View.VISIBLE);
               seek.setMin(30);
               seek.setMax(180);
               // Character 176 is the degree sign, so the indicator reads, for example, "90°".
               seek.setIndicatorFormatter("%d" + (char) 176);
               seek.setProgress(AppSettings.searchAngle);
               // SearchAngleProgressListener moves the label and the arc together;
               // SearchAngleSaveListener stores the angle on OK.
               seek.setOnProgressChangeListener(new SearchAngleProgressListener(this, valueText, arc));

               dialogBuilder.setView(customView);
               dialogBuilder.setTitle(R.string.search_angle).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new SearchAngleSaveListener(this, seek)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new SpeedDismissClickListener()).setOnCancelListener(new CancelDismissListener());
               dialogBuilder.show();
            }
            else if (sortOrder == 10104)
            {
               // Slider for AppSettings.exceedingSpeed, limited to 1..40 km/h, plus a "never warn"
               // checkbox. A stored value of -1 means warnings are off.
               final AlertDialog.Builder dialogBuilder = new ChoiceDialogBuilder(fragment.getActivity());
               final View customView = View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);
               final DiscreteSeekBar seek = (DiscreteSeekBar) customView.findViewById(R.id.slider);
               final TextView valueText = (TextView) customView.findViewById(R.id.curValue);
               final CheckBox neverWarn = (CheckBox) customView.findViewById(R.id.checkbox);

               TextView subtitleText = (TextView) customView.findViewById(R.id.settingsDescr);
               subtitleText.setText(R.string.tolerancy_warning_descr);
               subtitleText.setVisibility(View.VISIBLE);
               TextView leftText = (TextView) customView.findViewById(R.id.leftSide);
               TextView rightText = (TextView) customView.findViewById(R.id.rightSide);

               leftText.setText("MIN\n1km/h");
               rightText.setText("MAX\n40km/h");

               valueText.setVisibility(View.VISIBLE);
               seek.setMin(1);
               seek.setMax(40);
               seek.setIndicatorFormatter("%dkm/h");
               // -1 has no slider position, so the slider starts at 5 in that case. When the
               // checkbox is later cleared, 5 km/h is shown.
               if (AppSettings.exceedingSpeed != -1)
               {
                  seek.setProgress(AppSettings.exceedingSpeed);
               }
               else
               {
                  seek.setProgress(5);
               }
               // The listener is attached before the checked state is set, so state changes below
               // reach it.
               neverWarn.setOnCheckedChangeListener(new NeverWarnCheckedListener(seek, valueText));
               neverWarn.setText(" " + fragment.getString(R.string.never_warn_turned_off));
               neverWarn.setVisibility(View.VISIBLE);
               // A CompoundButton calls its listener only when the state actually changes.
               // Whatever state the checkbox starts in, the last change from these two calls
               // leaves it checked exactly when exceedingSpeed is -1. Checked means the slider is
               // disabled and shows the off text. Otherwise the slider is enabled and the label
               // reads, for example, "20km/h" for 20.
               neverWarn.setChecked(AppSettings.exceedingSpeed != -1);
               neverWarn.setChecked(AppSettings.exceedingSpeed == -1);

               // SpeedLabelProgressListener updates the km/h label as the slider moves.
               seek.setOnProgressChangeListener(new SpeedLabelProgressListener(valueText));
               dialogBuilder.setView(customView);
               dialogBuilder.setTitle(PoibaseApp.getInstance().getString(R.string.str_speedcam_warning)).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new ExceedingSpeedSaveListener(this, neverWarn, seek)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new SpeedDismissListener()).setOnCancelListener(new SpeedCancelListener());
               dialogBuilder.show();
            }
            else if (sortOrder == 10102)
            {
               // Counts run 1..3 but list indices 0..2, so the preselection is the count minus 1.
               // For example, count 3 preselects "both warnings". AcousticCountChoiceListener adds
               // the 1 back.
               final AtomicInteger choice = new AtomicInteger(AppSettings.acousticWarningCount - 1);
               final AlertDialog.Builder builder = new ChoiceDialogBuilder(fragment.getActivity());

               builder.setTitle(PoibaseApp.getInstance().getString(R.string.str_acoustic_speedcam_count_warning)).setSingleChoiceItems(new CharSequence[]{fragment.getString(R.string.only_first_warning),  //
                     fragment.getString(R.string.only_second_warning),  //
                     fragment.getString(R.string.both_warnings)}, choice.get(), new AcousticCountChoiceListener(choice)).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new AcousticCountSaveListener(this, choice)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new CountDismissClickListener());
               builder.show();
            }
            else if (sortOrder == 10107)
            {
               // Two flags are packed into one list index: abstractSecondBit16 adds 1 and
               // abstractSecondBit8 adds 2. For example, both set gives 3, the fixed and mobile
               // item. AcousticChoiceSaveListener unpacks the same encoding.
               int initialSelection = 0;
               if (AppSettings.abstractSecondBit16.isFlagSet())
               {
                  initialSelection = initialSelection + 1;
               }
               if (AppSettings.abstractSecondBit8.isFlagSet())
               {
                  initialSelection = initialSelection + 2;
               }
               final AtomicInteger choice = new AtomicInteger(initialSelection);
               final AlertDialog.Builder builder = new ChoiceDialogBuilder(fragment.getActivity());

               builder.setTitle(PoibaseApp.getInstance().getString(R.string.str_acoustic_speedcam_warning)).setSingleChoiceItems(new CharSequence[]{fragment.getString(R.string.warningOffOrIfTooFast).toLowerCase(),  //
                     fragment.getString(R.string.only_fixed),  //
                     fragment.getString(R.string.only_mobiles),  //
                     fragment.getString(R.string.mobiles_and_fixed)}, choice.get(), new AcousticChoiceListener(choice)).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new AcousticChoiceSaveListener(this, choice)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new AcousticDismissClickListener());
               builder.show();
            }
            else if (sortOrder == 102)
            {
               // Same packing for the visual warning: abstractSecondBit4 adds 1 and
               // abstractSecondBit2 adds 2. VisualWarningChoiceSaveListener unpacks it.
               int initialSelection = 0;
               if (AppSettings.abstractSecondBit4.isFlagSet())
               {
                  initialSelection = initialSelection + 1;
               }
               if (AppSettings.abstractSecondBit2.isFlagSet())
               {
                  initialSelection = initialSelection + 2;
               }
               final AtomicInteger choice = new AtomicInteger(initialSelection);
               final AlertDialog.Builder builder = new ChoiceDialogBuilder(fragment.getActivity());

               builder.setTitle(PoibaseApp.getInstance().getString(R.string.str_visual_speedcam_warning)).setSingleChoiceItems(new CharSequence[]{fragment.getString(R.string.none).toLowerCase(),  //
                     fragment.getString(R.string.only_fixed),  //
                     fragment.getString(R.string.only_mobiles),  //
                     fragment.getString(R.string.mobiles_and_fixed)}, choice.get(), new VisualWarningChoiceListener(choice)).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new VisualWarningChoiceSaveListener(this, choice)).setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new OkIgnoreClickListener());
               builder.show();
            }

            else if (sortOrder == 10108)
            {
               // Two-option dialog for the speaker engine, voice files or computer voice, passed
               // with abstractThirdBit32. TestOutputCallback refreshes the list and then plays a
               // test.
               final String title = PoibaseApp.getInstance().getString(R.string.speaker_engine);
               final String yesText = fragment.getString(R.string.voicefiles);
               final String noText = fragment.getString(R.string.computer_voice);
               AppUtils.ResultCallback callback = new TestOutputCallback(this);
               AppUtils.showChoiceDialog(fragment.getActivity(), title, yesText, noText, 1, AppSettings.abstractThirdBit32, callback);

            }
            else if (sortOrder == 107)
            {
               // This row is listed only in the camping version. A yes answer reaches
               // ResetConfirmCallback, which clears flagged POIs and closes the Activity.
               BaseActivity parentActivity = (BaseActivity) fragment.getActivity();
               ConfirmDialog dialog = new ConfirmDialog(view.getContext(), PoibaseApp.getInstance().getString(R.string.uninstallSpeedcamsNow), 2);
               dialog.yesText = PoibaseApp.getInstance().getString(R.string.offline_confirmreset);
               dialog.noText = PoibaseApp.getInstance().getString(R.string.cancel);
               dialog.listener = new ResetConfirmCallback(this);
               dialog.show();
            }
         }
      }

   }
}
