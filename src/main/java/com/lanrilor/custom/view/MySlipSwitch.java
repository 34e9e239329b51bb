/*
 * Keeps a single on flag. performClick flips it through setSwitchState, which redraws, and then
 * passes the new value to the listener. onDraw paints a pill-shaped track, green when on and grey
 * when off, with a white knob at the matching end.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch drawn in code; a click toggles it and tells the listener. */
public class MySlipSwitch extends View {

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private boolean on;
	private OnSwitchListener listener;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	/** Sets the state without telling the listener. */
	public void setSwitchState(boolean on) {
		this.on = on;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener receives the new value.
		setSwitchState(!on);
		if (listener != null)
			listener.onSwitched(on);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the 52x30dp default unless the layout gives exact or smaller bounds.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		paint.setColor(on ? 0xFF4CAF50 : 0xFFBDBDBD);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob centre sits one radius in from the end, and the knob is 2dp smaller than half
		// the height, which leaves a margin inside the track.
		canvas.drawCircle(on ? w - r : r, r, r - 2 * density, paint);
	}
}
