/*
 * Draws a map scale: a gray bar with raised end ticks along the bottom edge and a centered
 * distance label. setMap registers the view for map transform events; each finished transform
 * recomputes the label from the zoom level and invalidates the view. onMeasure lays out the
 * rectangles and sets the text size that onDraw uses.
 */
package de.calrenix.poibase.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapState;

import app.routing.GeoUtils;

public class MapScaleView extends View implements Map.OnTransformListener {
    public Map map;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect[] tickRects = {new Rect(), new Rect(), new Rect()};
    public String scaleLabel = "NaN";

    /**
     * Scale view implementation to be used to show the map scale
     */
    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calculate scale from map and convert it to string
     */
    public final void updateScaleText() {
        // Needs map to be set; setMap calls this only after assigning a non-null map.
        double scale = map.getScaleFromZoomLevel(map.getZoomLevel());
        double scaleFactor = .35f;
        // 0.35f widened to double is about 0.3499999940, so results can land just below a whole
        // number: scale 200000 gives 699.99998..., which floors to 699 rather than 700.
        int distance = (int) Math.floor(scaleFactor * scale / 100);
        scaleLabel = GeoUtils.formatDistance(distance);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint rectPaint = textPaint;
        rectPaint.setColor(Color.GRAY);
        for (Rect tickRect : tickRects) {
            canvas.drawRect(tickRect, rectPaint);
        }
        // Center the label horizontally in the view
        float width = rectPaint.measureText(scaleLabel);
        // Place the label near the bottom of the view
        float textY = canvas.getHeight() - rectPaint.getTextSize() / 2;
        // The baseline is half a text height above the bottom, e.g. 64 - 32/2 = 48 with the sizes
        // worked out in onMeasure.
        canvas.drawText(scaleLabel, canvas.getWidth() / 2 - width / 2, textY, rectPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Plain default values (in inches)
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 0.35f, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 0.2f, getResources().getDisplayMetrics());
        // Text size is half the default height, taken before the measure spec is applied; with
        // xdpi 320 the defaults are 112 by 64 px and the text size is 32.
        textPaint.setTextSize(height / 2);
        // Retrieve view dimensions
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the parent's size, AT_MOST caps the default and UNSPECIFIED keeps it.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        // Create rectangles according to the measured view dimensions
        int offset = 10; // offset 10 px
        int rectHeight = 2; // extra height of the side ticks
        Rect[] rects = tickRects;
        // Bottom bar across the full width
        rects[0].set(0, height - offset, width, height);
        // Left side rectangle
        rects[1].set(0, height - (rectHeight + offset), offset, height);
        // Right side rectangle
        rects[2].set(width - offset, height - (rectHeight + offset), width, height);
        setMeasuredDimension(width, height);
    }

    public void setMap(Map map) {
        // Detaches from the previous map first so it no longer sends updates; passing null only
        // detaches and leaves the last label shown.
        Map map2 = this.map;
        if (map2 != null) {
            map2.removeTransformListener(this);
        }
        this.map = map;
        if (map != null) {
            map.addTransformListener(this);
            updateScaleText();
        }
    }

    /**
     * OnTransformListener Interface
     */

    @Override
    public final void onMapTransformStart() {
    }

    @Override
    public final void onMapTransformEnd(MapState mapState) {
        // Only the end of a transform updates the label, so it stays unchanged while a pan or zoom
        // is in progress.
        updateScaleText();
    }
}
