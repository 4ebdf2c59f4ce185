/*
 * Dispatches clicks on the options list to the matching settings dialog. The clicked row's
 * MoreItem decides the path: a numeric range opens a seek bar, an enum radio opens its own dialog,
 * and otherwise the sortOrder code picks one of several choice dialogs, such as map scheme, status
 * bar, map animation, always-on, speed-camera mode, follow position and search auto zoom.
 * Single-choice dialogs share an AtomicInteger between the listener that records each tap and the
 * OK listener that is built with it. Unknown codes and a missing adapter do nothing.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;
import app.routing.FeatureAccess;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

public final class OptionsItemClickListener4 implements AdapterView.OnItemClickListener {
	public final /* synthetic */ Bundle savedState;
	/**
	 * Owner fragment that supplies the list adapter and the Activity every dialog is attached to;
	 * the dialog listeners receive it indirectly, because this instance is passed to them.
	 */
	public final /* synthetic */ OptionsFragment2 fragment;

	/**
	 * Constructor of the class.
	 *
	 * @param optionsFragment2 the owner fragment
	 * @param bundle the saved instance state
	 */
	public OptionsItemClickListener4(final OptionsFragment2 optionsFragment2, final Bundle bundle) {
		super();
		this.fragment = optionsFragment2;
		this.savedState = bundle;
	}

	/**
	 * The checks run in a fixed order. numericRange wins over enumRadio, and only items with
	 * neither reach the sortOrder codes, so a code on an item that also carries a range or radio
	 * is ignored.
	 */
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Without an adapter there is no item to look up, so the click is dropped.
		if (this.fragment.getListAdapter() != null) {
			MoreFragment2.MoreItem m = (MoreFragment2.MoreItem)this.fragment.getListAdapter().getItem(position);
			if (m.numericRange != null) {
				m.numericRange.showSeekbar(this.fragment.getActivity(), new RangeSeekbarPositiveListener(this));
			} else if (m.enumRadio != null) {
				m.enumRadio.showDialog(this.fragment.getActivity(), new EnumRadioEventsListener(this));
			} else if (m.sortOrder == 901) {
				// map scheme codes 1, 2 and 4 to the dialog positions 0, 1 and 2
				int startSelection = 0;
				// Any map scheme value other than 1, 2 or 4 keeps position 0, the day entry.
				if (AppSettings.mapScheme == 1) {
					startSelection = 0;
				} else if (AppSettings.mapScheme == 2) {
					startSelection = 1;
				} else if (AppSettings.mapScheme == 4) {
					startSelection = 2;
				}

				// Shared by ValueRecordingListener and ConnectivityOptionClickListener. It starts
				// at the current position, so the OK listener holds a valid position even if no
				// entry is tapped.
				final AtomicInteger selection = new AtomicInteger(startSelection);

				AlertDialog.Builder builder = new ChoiceDialogBuilder(
						this.fragment.getActivity());
				builder.setTitle(PoibaseApp.getInstance().getString(R.string.str_optionsfragment_mapschemetitle))
				.setSingleChoiceItems(new CharSequence[] { PoibaseApp.getInstance().getString(R.string.str_optionsfragment_daymodus),
				 							   PoibaseApp.getInstance().getString(R.string.str_optionsfragment_nightmodus),
				 	                           PoibaseApp.getInstance().getString(R.string.str_optionsfragment_mapschemeauto)  },
						startSelection, new ValueRecordingListener(selection)
						
						).setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok),
								new ConnectivityOptionClickListener(this, selection))
								.setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new NoOpClickListener());
				builder.show();
			} else if (m.sortOrder == 902) {
				// The status bar dialog is the only flag dialog here that gets a follow-up
				// listener, RestartActivityListener; the other flag dialogs pass null.
				AppUtils.showChoiceDialog(this.fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_statusbar),
										  PoibaseApp.getInstance().getString(R.string.str_optionsfragment_show), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_hide), 0,
										  AppSettings.abstractBit64,
										  new RestartActivityListener(this));
			} else if (m.sortOrder == 903) {
				// Each flag dialog hands AppUtils.showChoiceDialog a title, two labels, a 0 or 1
				// argument and the AppSettings flag object that it shows.
				AppUtils.showChoiceDialog(this.fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_animatemap),
										  PoibaseApp.getInstance().getString(R.string.str_optionsfragment_animatemap_on), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_animatemap_off), 1,
										  AppSettings.abstractBit1048576, null);
			} else if (m.sortOrder == 904) {
				AppUtils.showChoiceDialog(this.fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_showinfochanges),
										  PoibaseApp.getInstance().getString(R.string.str_optionsfragment_showinfochanges_on), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_showinfochanges_off), 1,
										  AppSettings.abstractBit2097152, null);
			} else if (m.sortOrder == 909) {
				AppUtils.showChoiceDialog(this.fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_alwayson),
										  PoibaseApp.getInstance().getString(R.string.str_optionsfragment_alwayson_never), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_alwayson_onlybattery), 1,
										  AppSettings.abstractBit262144, null);
			} else if (m.sortOrder == 906) {
				int startSelection = 0;
				// Flag order matters: if both flags are set, position 1 wins, and if neither is
				// set the position is 0.
				if (AppSettings.abstractBit1073741824.isFlagSet()) {
					startSelection = 1;
				} else if (AppSettings.abstractSecondBit16777216.isFlagSet()) {
					startSelection = 2;
				}
				final AtomicInteger selection = new AtomicInteger(startSelection);

				ChoiceDialogBuilder builder = new ChoiceDialogBuilder(
						this.fragment.getActivity());
				builder.setTitle(PoibaseApp.getInstance().getString(R.string.str_optionsfragment_speedcammode));
				// The camping entry is offered only when connected or in trial. Otherwise the list
				// has two entries and uses a different recording listener.
				if (FeatureAccess.isConnectedOrTrial()) {
					builder.setSingleChoiceItems(new CharSequence[] { PoibaseApp.getInstance().getString(R.string.str_optionsfragment_speedcammode_modeall_withcamp),
							PoibaseApp.getInstance().getString(R.string.str_optionsfragment_speedcammode_modespeedcams),
							PoibaseApp.getInstance().getString(R.string.str_optionsfragment_speedcammode_modecamping) },
							startSelection, new NegativeValueRecordingListener(selection)
					);
				} else {
					builder.setSingleChoiceItems(new CharSequence[] { PoibaseApp.getInstance().getString(R.string.str_optionsfragment_speedcammode_modeall),
							PoibaseApp.getInstance().getString(R.string.str_optionsfragment_speedcammode_modespeedcams)
							},
							startSelection, new PositiveValueRecordingListener(selection)
					);
				}
				
				// ConnectivityModeClickListener receives the starting position as well as the live
				// selection, so it holds both the old value and the chosen one.
				builder.setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok),
						new ConnectivityModeClickListener(this, startSelection, selection))
						.setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new NoOpClickListener());
				builder.show();
			} else if (m.sortOrder == 912) {
				AppUtils.showChoiceDialog(this.fragment.getActivity(), this.fragment.getString(R.string.follow_position),
										  PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnon), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnoff), 1,
										  AppSettings.abstractSecondBit33554432, null);
			} else if (m.sortOrder == 913) {
				AppUtils.showChoiceDialog(this.fragment.getActivity(), this.fragment.getString(R.string.search_auto_zoom),
										  PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnon), PoibaseApp.getInstance().getString(R.string.str_optionsfragment_turnoff), 1,
										  AppSettings.abstractSecondBit67108864, null);
			}
		}
	}
}
