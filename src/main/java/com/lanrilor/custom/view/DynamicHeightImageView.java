/*
 * After the normal measure, replaces the height with the measured width times the image's
 * intrinsic height divided by its intrinsic width.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose height follows its image's aspect ratio unless the layout fixes the height. */
public class DynamicHeightImageView extends ImageView {

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		// Skipped when there is no drawable, when the image has no intrinsic width (which avoids
		// dividing by zero), or when the height is exact. Example: 300px wide with a 400x200 image
		// gives 150px.
		if (d != null && d.getIntrinsicWidth() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		}
	}
}
