/*
 * Runs on the UI thread after MarkIconLoader has loaded an icon into the disk cache. It reads the
 * cached image for the loader's POI id and shows it in the price section that the loader was
 * given.
 */
package petrol.routing;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.calrenix.poibase.R;

import app.markers.ImageHolder;
import iconcache.IconCaches;

public final class MarkIconApplier implements Runnable {
    private final MarkIconLoader markIconLoader;

    public MarkIconApplier(MarkIconLoader markIconLoader) {
        this.markIconLoader = markIconLoader;
    }

    @Override
    public void run() {
        ImageHolder icon = IconCaches.diskIconCache.get(markIconLoader.poiId);
        // With no cache entry the section is left as it was, so the icon row keeps its current
        // visibility.
        if (icon != null) {
            LinearLayout iconLayout = (LinearLayout) markIconLoader.l.findViewById(R.id.petrol_mark_section_icon);
            iconLayout.setVisibility(View.VISIBLE);
            ((ImageView)markIconLoader.l.findViewById(R.id.petrol_icon)).setImageBitmap(icon.image.getBitmap());
        }
    }
}
