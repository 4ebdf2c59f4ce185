package app.routing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.DrawableRes;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.here.android.mpa.mapping.Map;

/**
 * Picks map scheme names and builds bitmaps from vector drawables.
 */
public final class MapHelper
{
	/**
	 * Returns the normal day or night scheme for {@link Map#setMapScheme(String)}.
	 */
	public static String normalScheme(Map map, boolean landscape)
	{
		String result;

		// The landscape flag picks the night scheme. Traffic visibility never changes the result
		// here.
		if (! landscape)
		{
			map.isTrafficInfoVisible();
			result = "normal.day";
		}
		else
		{
			map.isTrafficInfoVisible();
			result = "normal.night";
		}

		return result;
	}

	public static String hybridScheme(Map map, boolean landscape)
	{
		// The traffic variant is used whenever traffic is visible, e.g. landscape with traffic
		// gives "hybrid.traffic.night".
		if (! landscape)
			return map.isTrafficInfoVisible() ? "hybrid.traffic.day" : "hybrid.day";
		else
			return map.isTrafficInfoVisible() ? "hybrid.traffic.night" : "hybrid.night";
	}


	/**
	 * Creates a bitmap from a drawable with the size given in dp.
	 *
	 * @param context	A Context
	 * @param width		Desired width in dp
	 * @param height	Desired height in dp
	 * @return A new bitmap, or null if width or height is not positive.
	 */
	public static Bitmap createBitmapDp(Context context, @DrawableRes int draw, int width, int height)
	{
		// Sizes are converted to pixels first, so a dp size of 0 gives 0 px and a null result.
		return createDrawableBitmap(context, draw, AppUtils.dpToPx(context, width), AppUtils.dpToPx(context, height));
	}

	/**
	 * Creates a bitmap from a drawable in pixel coordinates.
	 * Returns null if width or height is not positive; the bitmap stays empty if the drawable cannot be loaded.
	 */
	public static Bitmap createDrawableBitmap(Context context, @DrawableRes int resid, int width, int height)
	{
		if (width > 0 && height > 0) {
			VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), resid, context.getTheme());
			// The bitmap is created before the drawable is checked, so a failed load still returns
			// a transparent bitmap of the requested size.
			final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			if (drawable != null)
			{
				Canvas canvas = new Canvas(result);
				// Bounds match the canvas, so the vector is scaled to fill the whole bitmap.
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}

			return result;
		}
		else
			return null;
	}
}
