/*
 * Shows a text label as a second map marker over a chosen marker by inflating a layout, sizing it,
 * drawing it into a bitmap and wrapping that as a HERE map image. At most one bubble exists at a
 * time, held in marker. showBubble removes the previous bubble before adding a new one, and
 * showing the same marker again only removes it, so repeated calls toggle the label.
 */
package app.routing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapOverlayType;

import de.calrenix.poibase.R;

/**
 * Draws additional label to DestinationMarker.
 */
public final class InfoBubble
{
	public Map map;
	public MapMarker marker;
	public Context context;

	public InfoBubble(Map map, Context context)
	{
		this.map = map;
		this.context = context;
	}

	public final boolean isSameMarker(MapMarker marker)
	{
		// Two markers count as the same when their coordinates are closer than 0.01 by distanceTo;
		// the result is false whenever there is no map or no bubble.
		return map != null && this.marker != null && marker.getCoordinate().distanceTo(this.marker.getCoordinate()) < 0.01;
	}

	public final void clearBubble()
	{
		if (map != null && marker != null)
			map.removeMapObject(marker);

		marker = null;
	}

	public final void showBubble(MapMarker m)
	{
		// Checked before clearBubble, which nulls marker and would make the check false every
		// time.
		final boolean same = isSameMarker(m);

		clearBubble();

		if (map != null && ! same)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.info_bubble, null);

			TextView labelView = (TextView)view.findViewById(R.id.label);
			labelView.setText(m.getTitle());

			// Offsets the label upwards
			Space spacer = view.findViewById(R.id.emptySpace);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spacer.getLayoutParams();
			// An icon 48 pixels high gives a 48 pixel spacer, lifting the text by exactly the
			// icon's height.
			params.height = (int) m.getIcon().getHeight();
			spacer.setLayoutParams(params);

			// Renders the view
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);

			// Converts to a map image
			Image b = new Image();
			b.setBitmap(bitmap);

			marker = new MapMarker(m.getCoordinate(), b);
			marker.setOverlayType(MapOverlayType.FOREGROUND_OVERLAY);
			marker.setZIndex(Integer.MAX_VALUE);

			if (map != null)
				map.addMapObject(marker);
		}
	}
}
