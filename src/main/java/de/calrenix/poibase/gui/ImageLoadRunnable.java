/*
 * Downloads one POI picture and adds it, with an optional caption, to a layout, but only if the
 * same POI is still shown. The network fetch and the ImageView setup run on the calling thread.
 * Only the adding of views is handed to the activity's UI thread. A failed download drops the
 * picture without any message.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.routing.AppUtils;

import app.poi.data.PictureList;

import java.io.IOException;

public final class ImageLoadRunnable implements Runnable {
    public final PoiInfoFragment owner;
    public final String url;
    /**
     * Id of the POI the picture belongs to; it is compared with the shown POI's id before anything
     * is added.
     */
    public final int position;
    public final Activity activity;
    public final LinearLayout.LayoutParams imageParams;
    public final LinearLayout container;
    public final PictureList.Picture item;
    public final LinearLayout.LayoutParams textParams;

    public ImageLoadRunnable(PoiInfoFragment owner, String url, int position, Activity activity,
                             LinearLayout.LayoutParams imageParams, LinearLayout container,
                             PictureList.Picture item, LinearLayout.LayoutParams textParams) {
        this.owner = owner;
        this.url = url;
        this.position = position;
        this.activity = activity;
        this.imageParams = imageParams;
        this.container = container;
        this.item = item;
        this.textParams = textParams;
    }

    @Override
    public final void run() {
        Context context = owner.rootView.getContext();
        ImageView view = new ImageView(context);
        boolean loaded;
        try {
            Drawable drawable = AppUtils.downloadBitmap(url);
            view.setImageDrawable(drawable);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setAdjustViewBounds(true);
            loaded = true;
        } catch (IOException e) {
            loaded = false;
        }
        if (!loaded) {
            return;
        }
        // skip the image if another POI is shown by now
        int currentId = owner.currentPoi.poiId;
        if (position != currentId) {
            return;
        }
        // Views must be attached on the UI thread, so the ImageView built above is captured and
        // added there.
        Runnable uiWork = new Runnable() {
            @Override
            public final void run() {
                view.setLayoutParams(imageParams);
                container.addView(view);
                String description = item.description;
                // A null or empty description adds no caption; otherwise an opaque dark grey (51,
                // 51, 51) label is placed right after the image.
                if (description != null && description.length() > 0) {
                    TextView label = new TextView(owner.rootView.getContext());
                    label.setText(item.description);
                    label.setLayoutParams(textParams);
                    label.setTextColor(Color.argb(255, 51, 51, 51));
                    container.addView(label);
                }
            }
        };
        activity.runOnUiThread(uiWork);
    }
}
