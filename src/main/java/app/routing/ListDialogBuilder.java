/*
 * Builds an untitled alert dialog whose content is a list of Item rows, each showing title,
 * detail, distance and an optional bitmap. The constructor inflates the list layout and attaches
 * an ItemAdapter and a DialogItemClickListener. create() keeps the built dialog so that a row
 * click can reach the caller's listener and then dismiss it. create must therefore run before any
 * row is clicked.
 */
package app.routing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.calrenix.poibase.R;

import java.util.ArrayList;
import java.util.List;

public final class ListDialogBuilder extends AlertDialog.Builder {
    public final Activity activity;
    /**
     * Null until create() is called; DialogItemClickListener reads it to dismiss after a click.
     */
    public AlertDialog dialog;
    public final AdapterView.OnItemClickListener itemListener;

    public final class ItemAdapter extends ArrayAdapter<Item> {
        public final List<Item> items;

        public ItemAdapter(Context context, ArrayList arrayList) {
            super(context, R.layout.dialog_listview, arrayList);
            this.items = arrayList;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused when the list passes one, so a row is inflated only
            // when none is given.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.dialog_listview, viewGroup, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.item_title);
            TextView textView2 = (TextView) view.findViewById(R.id.item_detail);
            TextView textView3 = (TextView) view.findViewById(R.id.item_distance);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
            // Position i indexes the list handed to the constructor, the same one the adapter was
            // built on.
            Item item = items.get(i);
            textView.setText(item.title);
            textView2.setText(item.detail);
            textView3.setText(item.distance);
            Bitmap image = item.image;
            // Clearing the image when an item has no bitmap keeps a recycled row from showing the
            // previous item's picture.
            if (image != null) {
                imageView.setImageBitmap(image);
            } else {
                imageView.setImageDrawable(null);
            }
            return view;
        }
    }

    public static final class Item {
        public final String detail;
        public final Bitmap image;
        public final String title;
        public final String distance;

        /**
         * Argument order is title, detail, distance, bitmap; a null bitmap clears the image view.
         */
        public Item(String title, String detail, String distance, Bitmap bitmap) {
            this.title = title;
            this.detail = detail;
            this.image = bitmap;
            this.distance = distance;
        }
    }

    public ListDialogBuilder(Activity activity, ArrayList items, AdapterView.OnItemClickListener onItemClickListener) {
        super(activity, R.style.dlg_no_title);
        this.activity = activity;
        this.itemListener = onItemClickListener;
        // Inflated without a parent because setView places it in the dialog.
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_listview_dlg, null);
        setView(inflate);
        ItemAdapter itemAdapter = new ItemAdapter(activity, items);
        View findViewById = inflate.findViewById(R.id.list_view);
        ListView listView = (ListView) findViewById;
        listView.setAdapter(itemAdapter);
        // The listener holds this builder so it can reach itemListener and the dialog that
        // create() stores later.
        listView.setOnItemClickListener(new DialogItemClickListener(this));
    }

    @Override
    public AlertDialog create() {
        this.dialog = super.create();
        return this.dialog;
    }
}
