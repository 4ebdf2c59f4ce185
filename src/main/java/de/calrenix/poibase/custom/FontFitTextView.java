/*
 * Text view that reads an auto-fit flag from XML, keeps its own copy of the text paint, and
 * registers a FontFitLayoutListener that receives this view on each global layout pass.
 */
package de.calrenix.poibase.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import attrs.BitUtils;
import app.routing.FontFitLayoutListener;

public class FontFitTextView extends AppCompatTextView {

	public Paint paint;
	public static final int defaultFlag;
	public boolean autoFit = true;

	public FontFitTextView(final Context ctx, final AttributeSet attrs) {
		super(ctx, attrs);

		TypedArray a = ctx.getTheme().obtainStyledAttributes(
				attrs, BitUtils.FONT_FIT_ATTRS, 0, 0);                       //converting attribute-sets into arrays

		try {
			// The attribute default is false, so when the XML omits it, the field initializer's
			// true is overwritten.
			autoFit = a.getBoolean(0, false);
		} finally {
			a.recycle();
		}

		paint = new Paint();
		// A separate Paint copied from the text paint as it is at construction; later changes to
		// the view's paint are not reflected.
		paint.set(this.getPaint());

		getViewTreeObserver().addOnGlobalLayoutListener(new FontFitLayoutListener(this));
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	static {
		defaultFlag = 0;
	}

	/**
	 * Only stores the flag; no relayout or redraw is requested here.
	 */
	public void setNewAttrs(boolean autoFit) {
		this.autoFit = autoFit;
	}
}
