/*
 * Button whose measurement uses the width spec for both dimensions, so it becomes square with its
 * side taken from the width.
 */
package de.calrenix.poibase.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SquareBtnFromWidth extends AppCompatButton {

	public SquareBtnFromWidth(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
