/*
 * Spinner adapter over a fixed ListItem array. It shows each item's label in black in the open
 * drop-down, and in a custom text view for the closed spinner. It can also find an item's position
 * by its name.
 */
package app.routing;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.calrenix.poibase.R;

public final class ItemAdapter extends ArrayAdapter {

    public final Context context;
    public final ListItem[] items;

    public ItemAdapter(Context context, int layout, ListItem[] items) {
        super(context, layout, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view;

        textView.setTextColor(Color.BLACK);
        textView.setText(items[position].label);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // If the inflated view lacks the custom text view, a new dark grey 18dp TextView is built
        // and returned in its place.
        TextView textView = view.findViewById(R.id.customSpinnerItemTextView);

        if (textView == null) {
            textView = new TextView(context);
            textView.setTextColor(Color.argb(255, 51, 51, 51));
            textView.setTextSize(1, 18.0f);
        }

        textView.setText(items[position].label);
        return textView;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids.
        return (long) position;
    }

    /**
     * Compares names ignoring case and returns the first match's position, or -1 for a null name.
     * With no match it returns the last index: 2 for three items, and -1 when the array is empty.
     */
    public int indexOfName(String name) {
        if (name == null) {
            return -1;
        } else {
            int num = -1;

            for (ListItem item : items) {
                ++num;

                if (item.name.compareToIgnoreCase(name) == 0) {
                    return num;
                }
            }

            return num;
        }
    }
}
