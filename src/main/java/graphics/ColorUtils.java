package graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import androidx.car.app.model.CarIcon;
import androidx.core.graphics.drawable.IconCompat;

import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.MapMarker;

/**
 * Bitmap and colour helpers, and the app facts (set at start) that diagnostic reports carry.
 */
public final class ColorUtils {
    /** Where crash and diagnostic reports go. */
    public static String serverUrl;
    public static String appVersion;
    public static String appPackage;
    public static String filesPath;
    public static String deviceModel;
    public static String osVersion;
    /** The languages the server sends translations in. */
    public static final String[] translationKeys = {"de", "en", "fr", "es", "it", "nl"};

    private ColorUtils() {
    }

    /** A copy of the bitmap turned clockwise by the given degrees. */
    public static Bitmap rotateBitmap(final Bitmap source, final float degrees) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The colour with its alpha multiplied by factor. */
    public static int scaleAlpha(final float factor, final int color) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The marker's icon as a car icon, or null when the marker has no bitmap. */
    public static CarIcon toCarIcon(final MapMarker marker) {
        if (marker == null) {
            return null;
        }
        Image icon = marker.getIcon();
        Bitmap bitmap = icon != null ? icon.getBitmap() : null;
        if (bitmap == null) {
            return null;
        }
        return new CarIcon.Builder(IconCompat.createWithBitmap(bitmap)).build();
    }
}
