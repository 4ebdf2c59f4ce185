/*
 * Shows a multi-choice dialog for an integer setting whose value is a set of flags, one flag per
 * label key. showDialog() copies the current value into pending, item clicks toggle flags in
 * pending and refresh the list, and OK copies pending into value and saves it, while Cancel leaves
 * value unchanged. CustomAdapter draws each row from pending with a lock icon on locked keys, and
 * clicking a locked row opens a message via AppUtils.showProDialog instead.
 */
package de.calrenix.poibase.settings.ui;

import bits.BitUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.Enum.SettingsIntEnum;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;

import java.util.concurrent.atomic.AtomicInteger;

public class SettingsEnumChecked extends SettingsIntEnum
{
    /**
     * Working copy of the flags while a dialog is open; the adapter and the click listener read
     * it, and it reaches value only on OK.
     */
    public final AtomicInteger pending = new AtomicInteger(0);

    public SettingsEnumChecked(Integer defaultValue, SparseArray<String> labels, int resIdTitle, int resIdSummary)
    {
        super(defaultValue, labels, resIdTitle, resIdSummary);
    }

    public final boolean isChecked(int identifier)
    {
        return BitUtils.hasFlag(this.getValue(), identifier);
    }

    /**
     * The default onConfirm throws, so callers that pass an instance must override it; it is
     * called after save(), so the value is already stored when it throws.
     */
    public static class CheckedListenerAdapter
    {
        public void onConfirm()
        {
            throw new NullPointerException();
        }
    }

    public final void showDialog(Activity activity, CheckedListenerAdapter dialogEvents)
    {
        // getValue() resets value to the default when the whole integer equals a locked key.
        int currentVal = this.getValue();
        SparseArray<String> labels = this.labels;
        String[] items = new String[labels.size()];
        // SparseArray.valueAt walks keys in ascending order, so rows appear sorted by key.
        for (int i=0; i < labels.size(); i++)
            items[i] = labels.valueAt(i);
        pending.set(currentVal);

        AlertDialog.Builder builder = new ChoiceDialogBuilder(activity);

        builder.setTitle(this.getTitle())
                .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface unused, int id)
                        {
                            // Only OK commits: pending becomes value and save() persists it before
                            // the callback.
                            value = pending.get();

                            save();

                            if (dialogEvents != null)
                                dialogEvents.onConfirm();
                        }
                    }
                )
                .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // cancelling keeps the stored value
                            }
                        }
                )
                .setAdapter(new CustomAdapter(activity, items), null);

        final AlertDialog alert = builder.create();

        ListView listView = alert.getListView();
        // With no listener passed to setAdapter, this is the only item listener, so clicks toggle
        // rows without closing the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                {
                    String item = items[position];

                    // SparseArray.indexOfValue compares with ==, which finds the label because
                    // items holds the same String references; if two keys share one label only one
                    // of them is found.
                    int val = labels.keyAt(labels.indexOfValue(item));
                    if (!isLocked(val))
                    {
                        // Toggles val by passing the negation of its current state to setFlag;
                        // notifyDataSetChanged then redraws every row from pending.
                        pending.set(BitUtils.setFlag(pending.get(), val, !BitUtils.hasFlag(pending.get(), val)));

                        pending.get();

                        ((CustomAdapter) parent.getAdapter()).notifyDataSetChanged();
                    }
                    else
                    {
                        // naviRequired picks between the two messages for all locked keys alike.
                        if (naviRequired)
                            AppUtils.showProDialog(activity, PoibaseApp.getInstance().getString(R.string.str_setting_pro_plus_navi));
                        else
                            AppUtils.showProDialog(activity, PoibaseApp.getInstance().getString(R.string.str_setting_pro_plus));
                    }
                }
            }
        );

        alert.show();
    }

    public class CustomAdapter extends ArrayAdapter<String>
    {

        public CustomAdapter(Context context, String[] items)
        {
            super(context, android.R.layout.simple_list_item_multiple_choice, items);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            final View view = super.getView(position, convertView, parent);

            if (view instanceof CheckedTextView)
            {
                SparseArray<String> labels = SettingsEnumChecked.this.labels;

                CheckedTextView ctv = ((CheckedTextView) view);
                String item = getItem(position);
                // Maps the row's label back to its key the same way as the click listener.
                int val = labels.keyAt(labels.indexOfValue(item));
                if (isLocked(val))
                {
                    // Tag 1 marks a row showing the lock drawable and tag 2 one showing the check
                    // box, so each drawable is built once per view.
                    if ((ctv.getTag() == null) || ((int) ctv.getTag() != 1))
                    {
                        Drawable d = PoibaseApp.getInstance().getResources().getDrawable(R.drawable.lock, null);
                        // 16 dp converted to pixels, for example 32 px on a display with density
                        // 2.0.
                        int d16 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, PoibaseApp.getInstance().getResources().getDisplayMetrics()));

                        // The cast requires the lock resource to be a bitmap drawable, not a
                        // vector or XML shape.
                        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                        bitmap = Bitmap.createScaledBitmap(bitmap, d16, d16, false);
                        d = new BitmapDrawable(PoibaseApp.getInstance().getResources(), bitmap);
                        ((CheckedTextView) view).setCheckMarkDrawable(d);

                        ctv.setTag(1);
                    }
                }
                else
                {
                    if ((ctv.getTag() == null) || ((int) ctv.getTag() != 2))
                    {
                        TypedValue typedValue = new TypedValue();
                        // Resolves the theme's standard multiple-choice check box, so a row that
                        // last showed the lock icon reverts to a check box.
                        PoibaseApp.getInstance().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
                        int res = typedValue.resourceId;
                        ((CheckedTextView)view).setCheckMarkDrawable(res);

                        ctv.setTag(2);
                    }

                    // Rows reflect pending, not value, so unsaved toggles show while the dialog is
                    // open.
                    boolean isChecked = BitUtils.hasFlag(pending.get(), val);
                    if (isChecked)
                        ((CheckedTextView) view).setChecked(true);
                    else
                        ((CheckedTextView) view).setChecked(false);
                }
            }

            return view;
        }
    }

}
