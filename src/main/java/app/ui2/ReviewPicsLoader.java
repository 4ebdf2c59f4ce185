/*
 * Downloads the bitmaps for one review's pictures on a background thread, then posts a Runnable to
 * the UI thread that adds an ImageView for each picture, with a caption TextView after it when a
 * caption is set. The ReviewImage items are filled in place, so the UI pass reads the bitmaps
 * written during the download pass. The downloads happen in list order.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.ArrayList;

import app.routing.AppUtils;

public final class ReviewPicsLoader implements Runnable {
    /**
     * Raw list of ReviewFragment.ReviewImage; both loops cast it back to that type.
     */
    public final ArrayList items;
    public final Activity activity;
    public final LinearLayout container;
    public final LinearLayout.LayoutParams imageParams;
    public final LinearLayout.LayoutParams labelParams;

    @Override
    public final void run() {
        // If any download throws IOException, run returns at once: no view is added for this
        // review, not even for pictures already downloaded.
        for (ReviewFragment.ReviewImage item : (ArrayList<ReviewFragment.ReviewImage>) items) {
            try {
                item.bitmap = AppUtils.downloadBitmap(item.url);
            } catch (final IOException e) {
                return;
            }
        }

        // View changes must run on the UI thread, so all additions are collected in this Runnable
        // and posted once.
        Runnable r = () -> {
            for(ReviewFragment.ReviewImage p : (ArrayList<ReviewFragment.ReviewImage>) this.items) {
                ImageView img = new ImageView(this.container.getContext());
                img.setImageDrawable(p.bitmap);

                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                img.setAdjustViewBounds(true);

                // The same LayoutParams instance from ReviewFragment is set on every image of this
                // review.
                img.setLayoutParams(imageParams);

                this.container.addView(img);

                if (p.caption != null && p.caption.length() > 0) {
                    TextView text = new TextView(this.container.getContext());
                    text.setText(p.caption);
                    text.setLayoutParams(labelParams);
                    // Captions are drawn in opaque dark grey (51, 51, 51).
                    text.setTextColor(Color.argb(255, 51, 51, 51));
                    this.container.addView(text);
                }
            }

        };

        this.activity.runOnUiThread(r);
    }

    public ReviewPicsLoader(ArrayList items, FragmentActivity activity, LinearLayout container, LinearLayout.LayoutParams imageParams, LinearLayout.LayoutParams labelParams) {
        this.items = items;
        this.activity = activity;
        this.container = container;
        this.imageParams = imageParams;
        this.labelParams = labelParams;
    }
}
