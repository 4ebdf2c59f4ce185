// Stand-in for com.app.infideap.stylishwidget.view.AProgressBar (StylishWidget library, not served
// by any registry). A horizontal bar of consecutive segments: segment i runs from value i-1 (or 0)
// to value i, drawn in colour i, on a scale of 0..maxValue. Written from the app's calls.
package com.app.infideap.stylishwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxValue = 100f;
    private float[] progressValues = new float[0];
    private int[] progressColors = new int[0];
    private int backgroundTrackColor = Color.LTGRAY;

    public AProgressBar(Context context) {
        this(context, null);
    }

    public AProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setProgressValues(float... values) {
        this.progressValues = values != null ? values.clone() : new float[0];
        invalidate();
    }

    public float[] getProgressValues() {
        return progressValues.clone();
    }

    public void setProgressColors(int... colors) {
        this.progressColors = colors != null ? colors.clone() : new int[0];
        invalidate();
    }

    public int[] getProgressColors() {
        return progressColors.clone();
    }

    public void setProgressBackgroundColor(int color) {
        this.backgroundTrackColor = color;
        invalidate();
    }

    /** The horizontal extent in pixels of segment index, as {start, end}, within the content width. */
    public float[] getSegmentBounds(int index) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float start = index == 0 ? 0f : progressValues[index - 1];
        float end = progressValues[index];
        return new float[]{getPaddingLeft() + toPixels(start, width), getPaddingLeft() + toPixels(end, width)};
    }

    private float toPixels(float value, float width) {
        if (maxValue <= 0) return 0f;
        float clamped = Math.max(0f, Math.min(value, maxValue));
        return clamped / maxValue * width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        paint.setColor(backgroundTrackColor);
        canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom, paint);
        for (int i = 0; i < progressValues.length; i++) {
            float[] bounds = getSegmentBounds(i);
            if (bounds[1] <= bounds[0]) continue;
            paint.setColor(progressColors.length == 0 ? Color.DKGRAY : progressColors[Math.min(i, progressColors.length - 1)]);
            canvas.drawRect(bounds[0], top, bounds[1], bottom, paint);
        }
    }
}
