/*
 * View that draws a progress ring as an orange stroked arc. The arc starts at the top and sweeps
 * clockwise by 360 degrees times progress, inside bounds recomputed on each size change.
 */
package de.calrenix.poibase.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.routing.AppUtils;

public class RoundProgress extends View {

   public int strokeWidth;
   /**
    * Fraction of a full turn; for example, 0.25 draws 90° from the top round to the right.
    */
   public float progress = 0;
   public Paint arcPaint;
   public RectF arcBounds;


   public RoundProgress(Context context, AttributeSet attrs) {
      super(context, attrs);
      arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      strokeWidth = AppUtils.dpToPx(context, 6);

      arcPaint.setStrokeWidth(strokeWidth);
      arcPaint.setColor(Color.argb(255, 255, 165, 0));
      arcPaint.setStyle(Paint.Style.STROKE);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int w = canvas.getWidth(), h = canvas.getHeight();
      canvas.drawColor(Color.TRANSPARENT);
      // draw arc
      canvas.drawArc(arcBounds, -90, (360.0f * progress), false, arcPaint);
   }

   @Override
   public final void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
      // The bounds are inset by the stroke width so the ring's stroke is not clipped at the view
      // edges.
      arcBounds = new RectF(strokeWidth, strokeWidth, xNew - strokeWidth, yNew - strokeWidth);
      super.onSizeChanged(xNew, yNew, xOld, yOld);
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Uses the width spec for both dimensions, which makes the ring square, with its side taken
      // from the width.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);

   }
}
