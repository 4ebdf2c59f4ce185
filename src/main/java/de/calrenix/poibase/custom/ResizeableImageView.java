/*
 * Image view that takes its height from the parent and derives its width from the drawable's
 * aspect ratio.
 */
package de.calrenix.poibase.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ResizeableImageView extends AppCompatImageView {

    public ResizeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            Drawable d = getDrawable();
            int height = View.MeasureSpec.getSize(heightMeasureSpec);                                           //resizing picture based on its aspect ratio
            // The width spec is ignored. For example, height 300 with a 400×200 drawable gives
            // width ceil(300×400/200) = 600. The division runs in float before ceil rounds up.
            setMeasuredDimension((int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight()), height);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
