/*
 * Handles clicks on the speed-limit rows of an OptionsFragment2 list, using MoreItem.sortOrder
 * values 201 to 207. Row 201 builds a three-choice dialog from the warnTolerance and
 * visualSpeedwarner flags. Rows 205 and 207 call AppUtils.showChoiceDialog on a flag. Rows 202,
 * 203 and 206 build slider dialogs on dlg_slider_view_confidence for cityTolerance, landTolerance
 * and maxSpeedPrecision. Row 204 opens OptionsDetailsActivity. Each dialog's views go to listener
 * classes that update the labels while the user drags, and the OK button's listener is given the
 * views it needs.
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
import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;

public final class OptionItemClickListener implements AdapterView.OnItemClickListener {
  /**
   * This object is passed on to SpeedWarnSaveListener and DistanceSeekbarListener; in the code
   * shown only the fragment is read.
   */
  public final OptionsFragment2 fragment;
  public final Bundle bundle;

  public OptionItemClickListener(OptionsFragment2 fragment, Bundle bundle) {
    this.fragment = fragment;
    this.bundle = bundle;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // Clicks that arrive before the adapter exists do nothing. Every item is assumed to be a
    // MoreFragment2.MoreItem.
    if (fragment.getListAdapter() != null) {
      MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) fragment.getListAdapter().getItem(position);

      if (item.sortOrder == 201) {
        //Geschwindigkeitswarner anzeigen
        // choice index: 0 = off, 1 = only when exceeding, 2 = always
        final AtomicInteger data = new AtomicInteger(0);
        // If warnTolerance is unset the index stays 0, whatever visualSpeedwarner holds. If it is
        // set, the index is 2 when visualSpeedwarner is also set and 1 when it is not.
        if (AppSettings.warnTolerance.isFlagSet()) {
          if (AppSettings.visualSpeedwarner.isFlagSet()) {
            data.set(2);
          } else {
            data.set(1);
          }
        }

        // One AtomicInteger is handed to both SpeedWarnChoiceListener and SpeedWarnSaveListener,
        // so they share one mutable value, and the dialog opens on whatever the flags produced.
        final AlertDialog.Builder builderMaxspeedWarn =
            new ChoiceDialogBuilder(fragment.getActivity());

        builderMaxspeedWarn
            .setTitle(R.string.show_tempolimit)
            .setSingleChoiceItems(
                new CharSequence[] {
                  fragment.getString(R.string.turn_off),
                  fragment.getString(R.string.only_when_exceeding),
                  fragment.getString(R.string.show_always)
                },
                data.get(),
                new SpeedWarnChoiceListener(data))
            .setPositiveButton(
                PoibaseApp.getInstance().getString(R.string.str_ok),
                new SpeedWarnSaveListener(this, data))
            .setNegativeButton(
                PoibaseApp.getInstance().getString(R.string.cancel), new WarnNoOpClickListener());

        builderMaxspeedWarn.show();

      } else if (item.sortOrder == 205) {
        // There is no monitoring check and no callback here, unlike some rows in the announcement
        // list.
        AppUtils.showChoiceDialog(
            fragment.getActivity(),
            PoibaseApp.getInstance().getString(R.string.str_optionsfragment_maxspeed_acoustic),
            PoibaseApp.getInstance().getString(R.string.str_turn_on),
            PoibaseApp.getInstance().getString(R.string.str_turn_off),
            1,
            AppSettings.speedLimitSoundFlag,
            null);
      } else if (item.sortOrder == 202) {
        //Akzeptanz in Staedten

        final AlertDialog.Builder alertBuilder = new ChoiceDialogBuilder(fragment.getActivity());

        // set the custom layout
        final View progressview =
            View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);

        DiscreteSeekBar progresssbar =
            (DiscreteSeekBar) progressview.findViewById(R.id.slider);

        final TextView curProgress =
            (TextView) progressview.findViewById(R.id.curValue);

        final CheckBox checkbox = (CheckBox) progressview.findViewById(R.id.checkbox);

        final TextView titles = (TextView) progressview.findViewById(R.id.settingsDescr);

        titles.setText(R.string.tolerancy_city);
        titles.setVisibility(View.VISIBLE);

        TextView minimum = ((TextView)progressview.findViewById(R.id.leftSide));
        TextView maximum = ((TextView)progressview.findViewById(R.id.rightSide));

        // The 1 and 40 in these labels are typed by hand and must match setMin and setMax below.
        minimum.setText("MIN\n1km/h");
        maximum.setText("MAX\n40km/h");

        curProgress.setVisibility(View.VISIBLE);
        progresssbar.setMin(1);
        progresssbar.setMax(40);
        progresssbar.setIndicatorFormatter("%dkm/h");

        // -1 in cityTolerance goes with the ticked "never warn" box, and the slider then starts at
        // 5. Example: cityTolerance 12 starts at 12, while -1 starts at 5 with the box ticked.
        if (AppSettings.cityTolerance != -1) {
          progresssbar.setProgress(AppSettings.cityTolerance);
        } else {
          progresssbar.setProgress(5);
        }

        // The listener is attached before setChecked below, so the state changes there reach it.
        checkbox.setOnCheckedChangeListener(
                new SpeedWarnToggleListener(progresssbar,curProgress));

        checkbox.setText(" " + fragment.getString(R.string.never_warn_turned_off));
        checkbox.setVisibility(View.VISIBLE);

        checkbox.setChecked(AppSettings.cityTolerance != -1);
        // These calls set opposite states, so this one always changes the box, and the listener
        // runs with the final state: ticked exactly when cityTolerance is -1.
        checkbox.setChecked(AppSettings.cityTolerance == -1);

        progresssbar.setOnProgressChangeListener(new SpeedWarnSeekbarListener(curProgress));

        alertBuilder.setView(progressview);
        alertBuilder
            .setTitle(
                PoibaseApp.getInstance().getString(R.string.str_optionsfragment_maxspeed_city_tol))
            .setPositiveButton(
                PoibaseApp.getInstance().getString(R.string.str_ok),
                new AltSpeedSaveListener(checkbox,progresssbar))
            .setNegativeButton(
                PoibaseApp.getInstance().getString(R.string.cancel), new SpeedWarnNoOpListener())
            .setOnCancelListener(new SpeedWarnCancelListener());
        alertBuilder.show();

      } else if (item.sortOrder == 203) {
        //Akzeptanz außerorts

        final AlertDialog.Builder alertBuilder = new ChoiceDialogBuilder(fragment.getActivity());

        // set the custom layout
        final View progressview =
            View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);

        DiscreteSeekBar progresssbar =
            (DiscreteSeekBar) progressview.findViewById(R.id.slider);

        final TextView curProgress = (TextView) progressview.findViewById(R.id.curValue);

        final CheckBox checkbox = (CheckBox) progressview.findViewById(R.id.checkbox);

        final TextView titles = (TextView) progressview.findViewById(R.id.settingsDescr);

        titles.setText(R.string.tolerancy_outercity);
        titles.setVisibility(View.VISIBLE);

        TextView minimum = ((TextView)progressview.findViewById(R.id.leftSide));
        TextView maximum = ((TextView)progressview.findViewById(R.id.rightSide));

        minimum.setText("MIN\n1km/h");
        maximum.setText("MAX\n40km/h");

        curProgress.setVisibility(View.VISIBLE);

        progresssbar.setMin(1);
        progresssbar.setMax(40);
        progresssbar.setIndicatorFormatter("%dkm/h");

        // With landTolerance at -1 the slider starts at 1, the range minimum, not at 5 as in the
        // city dialog.
        if (AppSettings.landTolerance != -1) {
          progresssbar.setProgress(AppSettings.landTolerance);
        } else {
          progresssbar.setProgress(1);
        }

        checkbox.setOnCheckedChangeListener(new AltSpeedToggleListener(progresssbar,curProgress));

        checkbox.setText(" " + fragment.getString(R.string.never_warn_turned_off));
        checkbox.setVisibility(View.VISIBLE);

        checkbox.setChecked(AppSettings.landTolerance != -1);
        // The same opposite-call pattern as the city dialog: the box ends up ticked exactly when
        // landTolerance is -1, with AltSpeedToggleListener run on that state.
        checkbox.setChecked(AppSettings.landTolerance == -1);

        progresssbar.setOnProgressChangeListener(new SpeedSeekbarListener(curProgress));

        alertBuilder.setView(progressview);
        alertBuilder
            .setTitle(
                PoibaseApp.getInstance().getString(R.string.str_optionsfragment_maxspeed_land_tol))
            .setPositiveButton(
                PoibaseApp.getInstance().getString(R.string.str_ok),
                new SpeedLimitSaveListener(checkbox, progresssbar))
            .setNegativeButton(
                PoibaseApp.getInstance().getString(R.string.cancel), new ClickNoOpListener())
            .setOnCancelListener(new CancelNoOpListener());
        alertBuilder.show();

      } else if (item.sortOrder == 207) {

        AppUtils.showChoiceDialog(
            fragment.getActivity(),
            PoibaseApp.getInstance().getString(R.string.str_optionsfragment_maxspeed_short_audio),
            fragment.getString(R.string.detail_long),
            fragment.getString(R.string.detail_short),
            1,
            AppSettings.shortAnnouncement,
            null);
      } else if (item.sortOrder == 204) {
        // The activity is cast to BaseActivity, so hosting this fragment in any other activity
        // throws here.
        Intent intent = new Intent((BaseActivity) fragment.getActivity(), OptionsDetailsActivity.class);
        // The receiver gets 204 under the "ITEM" key, since only this branch reaches this line.
        intent.putExtra("ITEM", item.sortOrder);
        fragment.startActivity(intent);
      } else if (item.sortOrder == 206) {

        final AlertDialog.Builder alertBuilder = new ChoiceDialogBuilder(fragment.getActivity());

        // set the custom layout
        final View advancedOptions =
           View.inflate(fragment.getActivity(), R.layout.dlg_slider_view_confidence, null);

        DiscreteSeekBar progresssbar =
            (DiscreteSeekBar)advancedOptions.findViewById(R.id.slider);

        final TextView curProgress = (TextView)advancedOptions.findViewById(R.id.curValue);

        final TextView titles = (TextView) advancedOptions.findViewById(R.id.settingsDescr);
        titles.setText(R.string.tempolimit_threshold_meter);
        titles.setVisibility(View.VISIBLE);

        TextView minimum = ((TextView)advancedOptions.findViewById(R.id.leftSide));
        TextView maximum = ((TextView)advancedOptions.findViewById(R.id.rightSide));

        minimum.setText(fragment.getString(R.string.faster_recognition));
        maximum.setText(R.string.less_false_warnings);

        // The range is 0 to 150, shown in metres by the "%dm" indicator.
        progresssbar.setMin(0);
        progresssbar.setMax(150);
        progresssbar.setIndicatorFormatter("%dm");

        // maxSpeedPrecision is used as-is, with no -1 handling, unlike the tolerance dialogs.
        progresssbar.setProgress(AppSettings.maxSpeedPrecision);

        // Example: a maxSpeedPrecision of 60 shows "60 " followed by the meter string.
        curProgress.setText(AppSettings.maxSpeedPrecision + " " + fragment.getString(R.string.meter));

        curProgress.setVisibility(View.VISIBLE);
        progresssbar.setOnProgressChangeListener(new DistanceSeekbarListener(this,curProgress));
        alertBuilder.setView(advancedOptions);
        alertBuilder
            .setTitle(R.string.tempolimit_recognition)
            .setPositiveButton(
                PoibaseApp.getInstance().getString(R.string.str_ok),
                new PrecisionSaveListener(progresssbar))
            .setNegativeButton(
                PoibaseApp.getInstance().getString(R.string.cancel),
                new DistanceNoOpListener())
            .setOnCancelListener(new DistanceCancelListener());
        alertBuilder.show();
      }
    }
  }
}
