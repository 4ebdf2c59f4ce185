// Stand-in for the HERE SDK's Image (not served): keeps a Bitmap.
package com.here.android.mpa.common;

import android.graphics.Bitmap;

public class Image {
    private Bitmap bitmap;

    public Image() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The bitmap scaled to width x height, or null when none is set. */
    public Bitmap getBitmap(int width, int height) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public long getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public long getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public boolean isValid() {
        return bitmap != null;
    }
}
