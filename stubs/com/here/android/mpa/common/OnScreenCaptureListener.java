// Stand-in for the HERE SDK's OnScreenCaptureListener (not served): receives a captured map image.
package com.here.android.mpa.common;

import android.graphics.Bitmap;

public interface OnScreenCaptureListener {
    void onScreenCaptured(Bitmap bitmap);
}
