/*
 * Button that draws its text turned a quarter turn. It measures with the specs swapped and then
 * swaps the result, so the text layout is built as if the button were horizontal. onDraw then
 * rotates the canvas and draws that layout. A bottom vertical gravity selects clockwise rotation;
 * any other gravity rotates counter-clockwise.
 */
package de.calrenix.poibase.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

public class VerticalButton extends AppCompatButton {

    public final boolean rotated;

    public VerticalButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        int g = getGravity();

        // Bottom gravity is turned into top gravity and marks the button as rotated clockwise; the
        // horizontal gravity bits are kept.
        if ((Gravity.isVertical(g)) && ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)) {
            setGravity((g & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotated = true;
        } else {
            rotated = false;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public final void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(this.getCurrentTextColor());
        textPaint.drawableState = this.getDrawableState();
        Rect rect = new Rect();
        textPaint.getTextBounds(this.getText().toString(), 0, this.getText()
                .length(), rect);
        int height = rect.height();
        // After the rotation the canvas y axis runs across the button's width, so this offset
        // centres the text there. For example, width 40 and text height 14 give |20 - 7| = 13.
        int y = Math.abs(this.getMeasuredWidth() / 2 - height / 2);         //align vertically
        canvas.save();
        // Clockwise: shift right by the width, then rotate 90°, so the text reads top to bottom.
        // Otherwise shift down by the height and rotate -90°, so it reads bottom to top.
        if (rotated) {
            canvas.translate(this.getWidth(), 0);
            canvas.rotate(90);                                              //rotation
        } else {
            canvas.translate(0, this.getHeight());
            canvas.rotate(-90);
        }

        canvas.translate(this.getCompoundPaddingLeft(), y);
        this.getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, as if horizontal, then swaps the result back. For
        // example, a 40-wide by 200-tall slot is measured as 200×40 and set to 40×200.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());          //sets dimensions on button
    }
}
