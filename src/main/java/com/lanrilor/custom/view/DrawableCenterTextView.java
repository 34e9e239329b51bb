/*
 * Adds the width of the text to the width of the left drawable and its padding, then shifts the
 * canvas right by half the space left over before TextView draws. This makes left-aligned content
 * appear centred.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A TextView that centres its left drawable together with its text. */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getPaint().measureText(getText().toString());
		Drawable left = getCompoundDrawables()[0];
		if (left != null)
			width += left.getIntrinsicWidth() + getCompoundDrawablePadding();
		// Clamped at 0 so that overlong text is never shifted left: width 300, no padding and
		// content 180 give a 60px shift.
		canvas.translate(Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2), 0);
		super.onDraw(canvas);
	}
}
