/*
 * View that draws a filled orange wedge centred on the top of the view. The wedge's angle comes
 * from sweepAngle, and its bounds are refreshed on each size change.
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

public class RoundArc extends View {

   /**
    * Total wedge angle in degrees. onDraw starts at -90 - sweep/2, so a value of 60 draws from
    * -120° to -60°, symmetric about straight up.
    */
   public float sweepAngle = 0;
   public Paint arcPaint;
   public int strokeWidth;
   public RectF arcBounds;


   public RoundArc(Context context, AttributeSet attrs) {
      super(context, attrs);
      arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      strokeWidth = AppUtils.dpToPx(context, 6);
      arcPaint.setStrokeWidth(strokeWidth);
      arcPaint.setColor(Color.argb(255, 255, 165, 0));
      arcPaint.setStyle(Paint.Style.STROKE);
      arcBounds = new RectF(0, 0, 0, 0);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int w = canvas.getWidth(), h = canvas.getHeight();
      // The draw call passes useCenter true, so the arc is closed to the centre and stroked as a
      // pie-slice outline.
      canvas.drawColor(Color.TRANSPARENT);
      // draw arc
      canvas.drawArc(arcBounds, -90 - sweepAngle / 2, sweepAngle, true, arcPaint);
   }

   @Override
   public final void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
      // The bounds are inset by the stroke width on every side so the stroke stays inside the
      // view.
      arcBounds = new RectF(strokeWidth, strokeWidth, xNew - strokeWidth, yNew - strokeWidth);
      super.onSizeChanged(xNew, yNew, xOld, yOld);
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The width spec is passed for both dimensions, so the view measures square, sized by the
      // width.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);

   }
}
