/*
 * Button whose measurement uses the height spec for both dimensions, so it becomes square with its
 * side taken from the height.
 */
package de.calrenix.poibase.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SquareBtnFromHeight extends AppCompatButton {

	public SquareBtnFromHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
}
