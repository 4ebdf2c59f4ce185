/*
 * Handles clicks in the options list. It reads the MoreItem at the clicked position and checks
 * numericRange, then enumRadio, then sortOrder. Depending on the item it shows a choice dialog
 * tied to an AppSettings flag, exports favorites to or imports them from a SQLite file in
 * Downloads, builds a volume slider dialog, starts an activity or asks to confirm a reset.
 * Callbacks receive this listener so they can reach optionsFragment and savedState and rerun
 * OptionsFragment2.runActivityCreated. An item that matches no branch does nothing.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.poi.data.FavoriteStore;
import app.poi.data.PoiDatabaseHelper;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.ChoiceDialogBuilder;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class OptionsItemClickListener3 implements AdapterView.OnItemClickListener
{
    public final OptionsFragment2 optionsFragment;
    /**
     * Kept only to hand back to runActivityCreated from the follow-up listeners, such as
     * PriorityDialogConfirmListener and VolumeDialogOkListener.
     */
    public final Bundle savedState;


    public OptionsItemClickListener3(OptionsFragment2 optionsFragment2, Bundle savedState)
    {
        this.optionsFragment = optionsFragment2;
        this.savedState = savedState;
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The cast requires the adapter to hold MoreItem objects. The branch order matters: an
        // item with a numericRange gets the seekbar even if its sortOrder would match a branch
        // below.
        MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) optionsFragment.getListAdapter().getItem(position);
        if(item.numericRange != null)
        {
            item.numericRange.showSeekbar(optionsFragment.getActivity(),
                    new SeekbarPositiveListener(this));
        }
        else if(item.enumRadio != null)
        {
            item.enumRadio.showDialog(optionsFragment.getActivity(), new RadioEventsListener(this));
        }
        else if(item.sortOrder == 905)
        {
            // No callback is passed, so nothing here reruns the fragment setup after this choice;
            // the 915 and 1329 dialogs work the same way.
            AppUtils.showChoiceDialog(optionsFragment.getActivity(),
                    PoibaseApp.getInstance().getString(R.string.str_optionsfragment_gpsstatus),
                    PoibaseApp.getInstance().getString(R.string.str_optionsfragment_gpsstatus_on),
                    PoibaseApp.getInstance().getString(R.string.str_optionsfragment_gpsstatus_off),
                    0, AppSettings.abstractBit67108864, null);
        }
        else if(item.sortOrder == 910)
        {
            final FragmentActivity act = optionsFragment.getActivity();

            // If the storage check fails, this branch does nothing more.
            if(AppUtils.checkStoragePermission(act, PoibaseApp.getInstance().getString(R.string.externalStorageExport)))
            {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                // The same fixed file name is what the 911 import reads back.
                String dbPath = dir.getAbsolutePath() + "/PoiBaseDB_export";
                PoiDatabaseHelper helper = new PoiDatabaseHelper(PoibaseApp.getInstance(), dbPath);

                try
                {
                    // Opening once first is a probe: if the file can't be opened, it is deleted so
                    // the next getWritableDatabase call creates a fresh one.
                    helper.getWritableDatabase();
                }
                catch (SQLiteCantOpenDatabaseException f)
                {
                    f.printStackTrace();
                    (new File(dbPath)).delete();
                }

                try
                {
                    // Emptying both tables makes an export replace the earlier file's favorites
                    // instead of adding to them. If opening still fails, the user sees the path in
                    // an error dialog and the export stops.
                    helper.getWritableDatabase().execSQL("DELETE FROM favorites");
                    helper.getWritableDatabase().execSQL("DELETE FROM addr_favorites");
                }
                catch (SQLiteCantOpenDatabaseException f)
                {
                    f.printStackTrace();
                    AppUtils.showInfoDialogOnMain(act.getString(R.string.file) + " " + dbPath + " " + act.getString(R.string.cantOpenErr));
                    return;
                }

                // Counts POI favorites and address favorites together; that sum is the number
                // shown in the success dialog.
                int count = 0;
                for(Integer poiId : FavoriteStore.getFavoritePoiIds())
                {
                    // Every exported row gets fav_id 0. The id is an Integer joined into the SQL
                    // text, not bound.
                    helper.getWritableDatabase().execSQL("INSERT INTO favorites(fav_id,poi_id) VALUES (" + 0 + ", " + poiId + ")");
                    count += 1;
                }
                // Only the address favorites of slot 0 are exported, and they are written with
                // fav_type 0.
                for (FavoriteStore.FavoriteLocation addrFav : FavoriteStore.getFavorites(0))
                {
                    // Coordinates are stored as degrees times 1e7, rounded, for example
                    // 48.1 becomes 481000000; 180 degrees gives 1800000000, which still fits an
                    // int. Name and description go in as bind args.
                    helper.getWritableDatabase().execSQL("INSERT INTO addr_favorites(fav_type,lat,lon,txt_name,txt_descr) VALUES (" + 0 +
                            "," + Math.round(addrFav.lat * 1e7) + "," + Math.round(addrFav.lon * 1e7) + ",?,?)",
                            new Object[]{addrFav.name, addrFav.descr});
                    count += 1;
                }
                // Closed before the dialog so the file is complete when the user is told it
                // exists.
                helper.close();

                AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.export_success_exported) + " " + count + " " +
                        PoibaseApp.getInstance().getString(R.string.export_success_exported_favorites) + " " + dir.getAbsolutePath() + "/PoiBaseDB_export" +
                        " " + PoibaseApp.getInstance().getString(R.string.export_success_exported_favorites_exported));
            }
        }
        else if(item.sortOrder == 911)
        {
            final FragmentActivity act = optionsFragment.getActivity();

            if(AppUtils.checkStoragePermission(act, PoibaseApp.getInstance().getString(R.string.externalStorageExport)))
            {
                // Same Downloads path and name that the 910 export writes.
                File src = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/PoiBaseDB_export");

                // A missing file, or a directory with that name, leads to the no-export message
                // instead.
                if(src.isFile())
                {
                    PoiDatabaseHelper helper = new PoiDatabaseHelper(PoibaseApp.getInstance(), src.getAbsolutePath());
                    SQLiteDatabase db = helper.getReadableDatabase();

                    int count = 0;
                    Cursor c = null;
                    try
                    {
                        // Rows are added to the app's own database through
                        // PoibaseApp.getDatabase(). Nothing here deletes existing rows first, so
                        // importing the same file twice inserts its rows twice. fav_id is copied
                        // exactly as it was read.
                        c = db.rawQuery("select fav_id, poi_id from favorites", null);
                        if(c != null && c.moveToFirst())
                        {
                            while(!c.isAfterLast())
                            {
                                PoibaseApp.getInstance().getDatabase().execSQL("INSERT INTO favorites(fav_id,poi_id) VALUES (" + c.getInt(0) + ", " + c.getInt(1) + ")");
                                count += 1;
                                c.moveToNext();
                            }
                        }
                    }
                    finally
                    {
                        // Closing in finally releases the cursor even if an insert throws.
                        if(c != null)
                        {
                            c.close();
                        }
                    }

                    c = null;
                    try
                    {
                        // Only fav_type 0 rows are read. lat and lon are copied as stored ints, so
                        // they keep the 1e7 scale the export used.
                        c = db.rawQuery("select lat,lon,txt_name,txt_descr from addr_favorites where fav_type=0", null);
                        if(c != null && c.moveToFirst())
                        {
                            while(!c.isAfterLast())
                            {
                                PoibaseApp.getInstance().getDatabase().execSQL("INSERT INTO addr_favorites(fav_type,lat,lon,txt_name,txt_descr) VALUES (" + 0 +
                                        "," + c.getInt(0) + "," + c.getInt(1) + ",?,?)",
                                        new Object[]{c.getString(2), c.getString(3)});
                                count += 1;
                                c.moveToNext();
                            }
                        }
                    }
                    finally
                    {
                        if(c != null)
                        {
                            c.close();
                        }
                    }
                    helper.close();

                    // After the inserts, poiIds and locations are nulled in every slot, so these
                    // in-memory lists no longer hold the contents from before the import.
                    for(FavoriteStore.FavoriteSlot slot : FavoriteStore.slots)
                    {
                        //reset
                        slot.poiIds = null;
                        slot.locations = null;
                    }

                    AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.import_successful) + " " + count + " " + PoibaseApp.getInstance().getString(R.string.import_successful_imported));
                }
                else
                {
                    AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.no_export_found) + ": " + src.getAbsolutePath());
                }
            }
        }
        else if(item.sortOrder == 914)
        {
            //de or en
            boolean webDefault = AppSettings.abstractSecondBit134217728.isFlagSet();

            AppUtils.showChoiceDialog(optionsFragment.getActivity(),
                    optionsFragment.getString(R.string.select_language),
                    PoibaseApp.getInstance().getString(R.string.select_language_german),
                    PoibaseApp.getInstance().getString(R.string.select_language_english),
                    1,
                    AppSettings.abstractSecondBit134217728,
                    new LanguageChangeListener(this, webDefault));
        }
        else if(item.sortOrder == 915)
        {
            AppUtils.showChoiceDialog(optionsFragment.getActivity(),
                    optionsFragment.getString(R.string.kmh_or_mph),
                    optionsFragment.getString(R.string.kmh_and_km),
                    optionsFragment.getString(R.string.mph_and_miles),
                    1,
                    AppSettings.abstractThirdBit64, null);
        }
        else if(item.sortOrder == 1329)
        {
            AppUtils.showChoiceDialog(optionsFragment.getActivity(),
                    optionsFragment.getString(R.string.set_dest_per_voice),
                    optionsFragment.getString(R.string.str_turn_on),
                    optionsFragment.getString(R.string.str_turn_off),
                    1,
                    AppSettings.abstractSecondBit524288, null);
        }
        else if(item.sortOrder == 916)
        {
            AlertDialog.Builder builder = new ChoiceDialogBuilder(optionsFragment.getActivity());
            View myView = View.inflate(optionsFragment.getActivity(), R.layout.dlg_slider_view_confidence, null);
            DiscreteSeekBar slider = myView.findViewById(R.id.slider);
            TextView curValue = myView.findViewById(R.id.curValue);
            CheckBox checkBox = myView.findViewById(R.id.checkbox);
            TextView helpText = myView.findViewById(R.id.settingsDescr);
            helpText.setText(R.string.volume_warning_descr);
            helpText.setVisibility(View.VISIBLE);
            TextView leftSearchMax = myView.findViewById(R.id.leftSide);
            TextView rightSearchMax = myView.findViewById(R.id.rightSide);
            // These labels match the slider range of 25 to 100 set just below.
            leftSearchMax.setText("" + "MIN" + "\n" + 25 + "%");
            rightSearchMax.setText("" + "MAX" + "\n" + 100 + "%");
            curValue.setVisibility(View.VISIBLE);
            slider.setMin(25);
            slider.setMax(100);
            slider.setIndicatorFormatter("%d%%");
            // -1 is the stored "don't change" value; in that case the slider starts at 100.
            if(AppSettings.volumeOut != -1)
            {
                slider.setProgress(AppSettings.volumeOut);
            }
            else
            {
                slider.setProgress(100);
            }
            // This listener is attached before setChecked runs, so the calls below reach
            // VolumeCheckListener.
            checkBox.setOnCheckedChangeListener(new VolumeCheckListener(slider, curValue));
            checkBox.setText(" " + optionsFragment.getString(R.string.dont_change));
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(AppSettings.volumeOut != -1);
            // This second call decides the final state: the box ends up checked exactly when
            // volumeOut is -1.
            checkBox.setChecked(AppSettings.volumeOut == -1);
            slider.setOnProgressChangeListener(new VolumeSeekListener(curValue));
            builder.setView(myView);
            // OK hands the box and slider to VolumeDialogOkListener, which reads them only when
            // clicked. Cancel and dismissal do nothing.
            builder.setTitle(PoibaseApp.getInstance().getString(R.string.str_optionsfragment_volume_maximize))
                    .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok),
                            new VolumeDialogOkListener(this, checkBox, slider))
                    .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel),
                            new NoOpClickListener())
                    .setOnCancelListener(new NoOpCancelListener())
            ;
            builder.show();
        }
        else if(item.sortOrder == 917)
        {
            // PriorityDialogConfirmListener runs when the choice is done and refreshes the
            // fragment.
            AppUtils.showChoiceDialog(optionsFragment.getActivity(),
                    PoibaseApp.getInstance().getString(R.string.settings_priority_title),
                    optionsFragment.getString(R.string.dont_warn),
                    optionsFragment.getString(R.string.do_warning),
                    0, AppSettings.abstractThirdBit268435456,
                    new PriorityDialogConfirmListener(this));
        }
        else if(item.sortOrder == 1701)
        {
            Intent intent = new Intent(optionsFragment.getActivity(), LoginActivity.class);
            optionsFragment.startActivity(intent);
        }
        else if(item.sortOrder == 6)
        {
            Intent intent = new Intent(optionsFragment.getActivity(), OptionsDetailsActivity.class);
            // The extra carries the value 6, since only this branch sets it.
            intent.putExtra("ITEM", item.sortOrder);
            optionsFragment.startActivity(intent);
        }
        else if(item.sortOrder == 1702)
        {
            // Reset goes through a confirm dialog, and ResetDataConfirmListener handles the answer.
            ConfirmDialog dlg = new ConfirmDialog(view.getContext(),
                    PoibaseApp.getInstance().getString(R.string.str_optionsfragment_resetdata),
                    2);
            // The listener is set before show so the confirm answer is handled.
            dlg.listener = new ResetDataConfirmListener(this);
            dlg.show();
        }
    }
}
