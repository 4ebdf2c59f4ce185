/*
 * Shows a single-choice dialog for an integer enum setting. showDialog() copies the current value
 * into pending, clicking an unlocked row makes its key the pending choice and redraws the list,
 * and OK stores pending in value and saves it; Cancel only dismisses. CustomAdapter marks the row
 * whose key equals pending, and locked rows show a lock icon and open a message via
 * AppUtils.showProDialog when clicked.
 */
package de.calrenix.poibase.settings.ui;

import android.app.AlertDialog;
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

import androidx.fragment.app.FragmentActivity;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.Enum.SettingsIntEnum;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;

import java.util.concurrent.atomic.AtomicInteger;

public class SettingsEnumRadio extends SettingsIntEnum
{
    /**
     * Starts at -1 but is overwritten with the current value each time showDialog() runs; it
     * reaches value only on OK.
     */
    public final AtomicInteger pending = new AtomicInteger(-1);


    public SettingsEnumRadio(Integer defaultValue, SparseArray<String> labels, int resIdTitle, int resIdSummary)
    {
        super(defaultValue, labels, resIdTitle, resIdSummary);
    }

    /**
     * Called after the choice has been saved; passing null skips it.
     */
    public interface RadioEvents
    {
        void onConfirm();
    }

    public final void showDialog(FragmentActivity context, RadioEvents dialogEvents)
    {
        // getValue() has already swapped a locked stored value for the default.
        int currentVal = this.getValue();
        SparseArray<String> labels = this.labels;
        String[] items = new String[labels.size()];
        // Rows follow SparseArray key order, ascending.
        for (int i=0; i < labels.size(); i++)
            items[i] = labels.valueAt(i);
        pending.set(currentVal);

        AlertDialog.Builder builder = new ChoiceDialogBuilder(context);

        builder.setTitle(this.getTitle())
                .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface unused, int id)
                        {
                            // pending is copied only on OK, so Cancel leaves both value and
                            // storage as they were.
                            value = pending.get();

                            save();

                            if (dialogEvents != null)
                                dialogEvents.onConfirm();
                        }
                    }
                )
                .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), null)
                .setAdapter(new CustomAdapter(context, items), null);

        final AlertDialog alert = builder.create();

        ListView listView = alert.getListView();
        // setAdapter got no listener, so this is the only item listener and a click changes the
        // choice without closing the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                {
                    String item = items[position];

                    // indexOfValue compares with ==, which works because items holds the labels'
                    // own String references; if two keys share one label only one of them is
                    // found.
                    int val = labels.keyAt(labels.indexOfValue(item));
                    if (!isLocked(val))
                    {
                        pending.set(val);
                        ((CustomAdapter) parent.getAdapter()).notifyDataSetChanged();
                    }
                    else
                    {
                        // One message serves all locked keys, chosen by the single naviRequired
                        // flag.
                        if (naviRequired)
                            AppUtils.showProDialog(context, PoibaseApp.getInstance().getString(R.string.str_setting_pro_plus_navi));
                        else
                            AppUtils.showProDialog(context, PoibaseApp.getInstance().getString(R.string.str_setting_pro_plus));
                    }
                }
            }
        );

        alert.show();
    }

    public class CustomAdapter extends ArrayAdapter<String>
    {

        public CustomAdapter(FragmentActivity context, String[] items)
        {
            super(context, android.R.layout.simple_list_item_single_choice, items);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            final View view = super.getView(position, convertView, parent);

            if (view instanceof CheckedTextView)
            {
                SparseArray<String> labels = SettingsEnumRadio.this.labels;

                CheckedTextView ctv = ((CheckedTextView) view);
                String item = getItem(position);
                int val = labels.keyAt(labels.indexOfValue(item));
                if (isLocked(val))
                {
                    // Tags 1 and 2 record which drawable the recycled row already has, so the lock
                    // bitmap or radio indicator is set only when the row changes kind.
                    if ((ctv.getTag() == null) || ((int) ctv.getTag() != 1))
                    {
                        Drawable d = PoibaseApp.getInstance().getResources().getDrawable(R.drawable.lock, null);
                        // 16 dp in pixels; at density 3.0 this gives 48 px for a square lock icon.
                        int d16 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, PoibaseApp.getInstance().getResources().getDisplayMetrics()));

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
                        // Uses the theme's standard radio indicator for unlocked rows.
                        PoibaseApp.getInstance().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, typedValue, true);
                        int res = typedValue.resourceId;
                        ((CheckedTextView)view).setCheckMarkDrawable(res);

                        ctv.setTag(2);
                    }

                    // Compares with pending rather than value, so the pending choice is checked
                    // before OK.
                    if (val == (pending.get()))
                        ((CheckedTextView) view).setChecked(true);
                    else
                        ((CheckedTextView) view).setChecked(false);
                }
            }

            return view;
        }
    }

}
