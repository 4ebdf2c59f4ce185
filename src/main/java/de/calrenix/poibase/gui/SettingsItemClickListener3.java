/*
 * Handles taps in the Bluetooth and audio settings list. Without active monitoring it passes the
 * bluetoothregmsg string to b1_2.m and returns. Otherwise the tapped item's sortOrder, 601 to 604,
 * selects a single-choice dialog, and other values do nothing. Each dialog starts a fresh
 * AtomicInteger from the current AppSettings value and shares it between its choice listener and
 * its OK listener. Cancel gets a separate listener.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.outline.b1_2;
import app.outline.j_2;

import app.routing.ChoiceDialogBuilder;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

public final class SettingsItemClickListener3 implements AdapterView.OnItemClickListener {

    public final OptionsFragment2 outer;
    public final Bundle savedState;

    public SettingsItemClickListener3(final OptionsFragment2 f, final Bundle s) {
        super();
        outer = f;
        savedState = s;
    }

    @Override
    public final void onItemClick(final AdapterView<?> arg0, final View arg1,
                                  final int position, final long id) {


        final PoibaseApp app = PoibaseApp.getInstance();
        // This check runs before the item is read, so every entry is blocked while monitoring is
        // inactive.
        if (!app.hasActiveMonitoring()) {
            b1_2.m(R.string.str_optionsfragment_bluetoothregmsg,
                    outer.getActivity());
            return;
        }

        // The item's sortOrder, not its position, selects the dialog, so reordering the list does
        // not change which dialog an entry opens.
        final MoreFragment2.MoreItem menuItem =
                (MoreFragment2.MoreItem) outer.getListAdapter()
                        .getItem(position);
        if (menuItem.sortOrder == 601) {
            // 601, output route: the mode value serves directly as the preselected index, so mode
            // 2 preselects the HFP entry.
            final AtomicInteger result =
                    new AtomicInteger(AppSettings.bluetoothMode);
            final AlertDialog.Builder builder = new ChoiceDialogBuilder(outer.getActivity());
            builder
                    .setTitle(R.string.output_warning)
                    .setSingleChoiceItems(new CharSequence[]{
                            outer.getString(R.string.automatic),
                            outer.getString(R.string.speaker),
                            outer.getString(R.string.bluetooth_hfp),
                            outer.getString(R.string.bluetooth_a2dp)
                    }, result.get(),
                            new ChoiceStoreListener2(result)
                    )
                    .setPositiveButton(
                            PoibaseApp.getInstance().getString(R.string.str_ok),
                            new BluetoothModeSelectListener(this, result))
                    .setNegativeButton(
                            PoibaseApp.getInstance().getString(R.string.cancel),
                            new NoOpDialogListener3());

            builder.show();
        } else if (menuItem.sortOrder == 602) {
            // 602, delay before output: the setting is in milliseconds and the list index is whole
            // seconds, so 3000 preselects "3 seconds" via 3000 / 1000 = 3, and 2500 truncates to
            // index 2.
            final AtomicInteger result =
                    new AtomicInteger(AppSettings.bluetoothDelay);
            final AlertDialog.Builder builder =
                    new ChoiceDialogBuilder(outer.getActivity());
            builder
                    .setTitle(R.string.delay_bluetooth_output)
                    .setSingleChoiceItems(
                            new CharSequence[]{
                                    outer.getString(R.string.without_delay),
                                    j_2.e(outer, R.string.second,
                                            new StringBuilder("1 ")),
                                    j_2.e(outer, R.string.seconds,
                                            new StringBuilder("2 ")),
                                    j_2.e(outer, R.string.seconds,
                                            new StringBuilder("3 ")),
                                    j_2.e(outer, R.string.seconds,
                                            new StringBuilder("4 ")),
                                    j_2.e(outer, R.string.seconds,
                                            new StringBuilder("5 "))
                            },
                            (result.get() / 1000),
                            new DelaySecondsSelectListener(result))
                    .setPositiveButton(
                            PoibaseApp.getInstance().getString(R.string.str_ok),
                            new BluetoothDelaySelectListener(result))
                    .setNegativeButton(
                            PoibaseApp.getInstance().getString(R.string.cancel),
                            new NoOpDialogListener4());

            builder.show();
        } else if (menuItem.sortOrder == 603) {
            // 603, delay before the connection ends, using the same millisecond-to-index scheme:
            // DelayChoiceClickListener writes index × 1000 back, and on OK DelayEndClickListener
            // stores it, saves it and restarts the warner.
            final AtomicInteger result = new AtomicInteger(AppSettings.bluetoothDelayEnd);
            final AlertDialog.Builder builder =
                    new ChoiceDialogBuilder(outer.getActivity());
            builder
                    .setTitle(R.string.delay_connection_cancel)
                    .setSingleChoiceItems(
                            new CharSequence[]{
                                    outer.getString(R.string.without_delay),
                                    j_2.e(outer, R.string.second,
                                            new StringBuilder("1 ")),
                                    j_2.e(outer, R.string.seconds,
                                            new StringBuilder("2 ")),
                                    j_2.e(outer, R.string.seconds,
                                            new StringBuilder("3 ")),
                                    j_2.e(outer, R.string.seconds,
                                            new StringBuilder("4 ")),
                                    j_2.e(outer, R.string.seconds,
                                            new StringBuilder("5 "))
                            },
                            (result.get() / 1000),
                            new DelayChoiceClickListener(result))
                    .setPositiveButton(
                            PoibaseApp.getInstance().getString(R.string.str_ok),
                            new DelayEndClickListener(result))
                    .setNegativeButton(
                            PoibaseApp.getInstance().getString(R.string.cancel),
                            new NoOpDialogListener5());

            builder.show();
        } else if (menuItem.sortOrder == 604) {
            // 604, volume at warning: stored percentages map to list indices, with -1 to 0 ("don't
            // change"), 30/50/70/85 to 1–4, and any other value to 5, the maximum entry.
            final AtomicInteger result = new AtomicInteger(4);
            if (AppSettings.volumeOut == -1) {
                result.set(0);
            } else if (AppSettings.volumeOut == 30) {
                result.set(1);
            } else if (AppSettings.volumeOut == 50) {
                result.set(2);
            } else if (AppSettings.volumeOut == 70) {
                result.set(3);
            } else if (AppSettings.volumeOut == 85) {
                result.set(4);
            } else {
                result.set(5);
            }

            final AlertDialog.Builder builder =
                    new ChoiceDialogBuilder(outer.getActivity());
            builder
                    .setTitle(R.string.volume_at_warning)
                    .setSingleChoiceItems(new CharSequence[]{
                                    outer.getString(R.string.dont_change),
                                    "30%",
                                    "50%",
                                    "70%",
                                    "85%",
                                    outer.getString(R.string.maximum)
                            }, result.get(),
                            new ChoiceStoreListener(result))
                    .setPositiveButton(
                            PoibaseApp.getInstance().getString(R.string.str_ok),
                            new VolumeOutSelectListener(result))
                    .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel),
                            new NoOpDialogListener2());

            builder.show();
        }
    }

}
