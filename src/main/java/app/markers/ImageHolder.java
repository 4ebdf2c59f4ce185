/*
 * Mutable holder for one HERE SDK Image, null until assigned.
 */
package app.markers;

import com.here.android.mpa.common.Image;

public final class ImageHolder {
    
    public Image image;
    
    public ImageHolder() {
        image = null;
    }
}
