/*
 * Handles clicks on the announcement rows of an OptionsFragment2 list, using the clicked
 * MoreItem's sortOrder to pick one of five dialogs. Rows 20401, 20403 and 20405 call
 * AppUtils.showChoiceDialog with an AppSettings flag. Rows 20402 and 20404 build slider dialogs
 * from dlg_slider_view_confidence and hand the seek bar, value label and checkbox to small
 * listener classes. Those listeners reach the fragment and bundle through this object, and the OK
 * listeners write AppSettings.annRadius or annExceed to preferences. Rows 20403 and 20405 check
 * PoibaseApp.hasActiveMonitoring before opening anything, and both OK listeners repeat that check
 * before saving.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import app.outline.b1_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;

public final class AnnounceItemClickListener implements AdapterView.OnItemClickListener {
  /**
   * Both fields are read back by the listeners built here, such as RefreshOnConfirmListener and
   * the progress listeners, as outer.fragment and outer.bundle.
   */
  public final OptionsFragment2 fragment;
  public final Bundle bundle;

  public AnnounceItemClickListener(OptionsFragment2 fragment, Bundle bundle) {
    this.fragment = fragment;
    this.bundle = bundle;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Clicks do nothing until the fragment has an adapter, and every item is cast to MoreItem, so
    // any other item type throws ClassCastException.
    if (fragment.getListAdapter() != null) {
      MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) fragment.getListAdapter().getItem(position);

      // Only this branch passes a completion callback to showChoiceDialog; the other choice
      // dialogs pass null, so they trigger no runActivityCreated call from here.
      if (item.sortOrder == 20401) {
        //Ansage aktivieren

        AppUtils.showChoiceDialog(
            fragment.getActivity(),
            fragment.getString(R.string.accounce_tempolimits),
            fragment.getString(R.string.str_turn_on),
            fragment.getString(R.string.str_turn_off),
            1,
            AppSettings.speechTempoWarner,
            new RefreshOnConfirmListener(this));
      } else if (item.sortOrder == 20403) {
        //Speedwarn Sprachwarnung
        if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
          // The return means no dialog opens without active monitoring, so the flag cannot be
          // changed from this row.
          b1_2.m(R.string.str_optionsfragment_maxspeedannounce_regmsg, fragment.getActivity());
          return;
        }

        AppUtils.showChoiceDialog(
            fragment.getActivity(),
            fragment.getString(R.string.acoustic_announcement),
            fragment.getString(R.string.str_turn_on),
            fragment.getString(R.string.str_turn_off),
            1,
            AppSettings.acousticSpeedWarning,
            null);
      } else if (item.sortOrder == 20402) {
        //Vorwarnzeit

        final AlertDialog.Builder alertBuilder = new ChoiceDialogBuilder(fragment.getActivity());

        // set the custom layout
        final View progressview =
            View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);

        DiscreteSeekBar progresssbar = (DiscreteSeekBar)progressview.findViewById(R.id.slider);

        final TextView curProgress = (TextView)progressview.findViewById(R.id.curValue);

        final TextView titles = (TextView) progressview.findViewById(R.id.settingsDescr);
        titles.setText(R.string.warningtimebeforearrival_tempolimit);
        titles.setVisibility(View.VISIBLE);

        TextView minimum = ((TextView)progressview.findViewById(R.id.leftSide));
        TextView maximum = ((TextView)progressview.findViewById(R.id.rightSide));

        // The 5 and 30 in these labels are typed by hand and must match setMin and setMax below.
        minimum.setText("MIN\n5 " + fragment.getString(R.string.seconds));
        maximum.setText("MAX\n30 " + fragment.getString(R.string.seconds));

        // The label is filled from the stored annRadius right away, e.g. 12 shows "12 " followed
        // by the seconds string.
        curProgress.setText(
            AppSettings.annRadius + " " + fragment.getString(R.string.seconds));
        curProgress.setVisibility(View.VISIBLE);
        progresssbar.setMin(5);
        progresssbar.setMax(30);
        progresssbar.setIndicatorFormatter("%ds");

        // annRadius is passed as it is, with no check against the 5..30 range.
        progresssbar.setProgress(AppSettings.annRadius);

        progresssbar.setOnProgressChangeListener(new SecondsProgressListener(this,curProgress));

        alertBuilder.setView(progressview);
        alertBuilder
            .setTitle(R.string.time_of_warning)
            .setPositiveButton(
                PoibaseApp.getInstance().getString(R.string.str_ok),
                new RadiusSaveListener(this, progresssbar))
            .setNegativeButton(
                PoibaseApp.getInstance().getString(R.string.cancel),
                new NoopClickListener())
            .setOnCancelListener(new ExceedCancelNoopListener())
        ;
        alertBuilder.show();

      } else if (item.sortOrder == 20404) {

        final AlertDialog.Builder alertBuilder = new ChoiceDialogBuilder(fragment.getActivity());

        // set the custom layout
        final View progressview =
            View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);

        DiscreteSeekBar progresssbar = (DiscreteSeekBar)progressview.findViewById(R.id.slider);

        final TextView curProgress = (TextView)progressview.findViewById(R.id.curValue);

        final CheckBox checkbox = (CheckBox)progressview.findViewById(R.id.checkbox);

        final TextView titles = (TextView) progressview.findViewById(R.id.settingsDescr);
        titles.setText(R.string.tempolimit_threshold_announce);
        titles.setVisibility(View.VISIBLE);

        TextView minimum = ((TextView)progressview.findViewById(R.id.leftSide));
        TextView maximum = ((TextView)progressview.findViewById(R.id.rightSide));

        minimum.setText("MIN\n10km/h " + fragment.getString(R.string.overlimit));
        maximum.setText("MAX\n60km/h " + fragment.getString(R.string.overlimit));

        curProgress.setVisibility(View.VISIBLE);
        progresssbar.setMin(10);
        progresssbar.setMax(60);
        progresssbar.setIndicatorFormatter("%dkm/h " + fragment.getString(R.string.overlimit));

        // -1 in annExceed goes with the ticked "always warn" box, and the slider then starts at 30
        // so unticking shows a usable value. Example: annExceed 25 starts the slider at 25, while
        // -1 starts it at 30 with the box ticked.
        if (AppSettings.annExceed != -1) {
          progresssbar.setProgress(AppSettings.annExceed);
        } else {
          progresssbar.setProgress(30);
        }

        // The checked listener is attached before the setChecked calls below so that they reach
        // it.
        checkbox.setOnCheckedChangeListener(new ExceedCheckedListener(this, progresssbar, curProgress));

        checkbox.setText(R.string.always_warn);
        checkbox.setVisibility(View.VISIBLE);

        checkbox.setChecked(AppSettings.annExceed != -1);
        // The two calls set opposite states, so this second call always changes the box, and
        // ExceedCheckedListener runs with the final state: ticked exactly when annExceed is -1.
        checkbox.setChecked(AppSettings.annExceed == -1);

        progresssbar.setOnProgressChangeListener(
            new OverlimitProgressListener(this, curProgress));

        alertBuilder.setView(progressview);
        alertBuilder
	        .setTitle(R.string.exceeding_limit)
		        .setPositiveButton(
		        	PoibaseApp.getInstance().getString(R.string.str_ok),
			        new ExceedLimitSaveListener(this, checkbox, progresssbar))
		        .setNegativeButton(
		        	PoibaseApp.getInstance().getString(R.string.cancel),
			       new WarningNoopClickListener())
	        .setOnCancelListener(new WarningCancelListener())
	        ;
        alertBuilder.show();

      } else if (item.sortOrder == 20405) {
        //nur Autobahnen

        if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
          // Same guard as row 20403, written as if/else instead of an early return.
          b1_2.m(R.string.str_optionsfragment_maxspeedannounce_regmsg, fragment.getActivity());
        } else {
          AppUtils.showChoiceDialog(
              fragment.getActivity(),
              fragment.getString(R.string.prewarning_active),
              fragment.getString(R.string.only_highways),
              fragment.getString(R.string.all_streets),
              0,
              AppSettings.highwaysOnlyWarn,
              null);
        }
      }
    }
  }

}
