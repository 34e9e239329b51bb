/*
 * Measures each item at full width, uses the tallest as itemHeight, and asks for three items of
 * height. Items are stacked from the centred slot, so a scroll of selected times itemHeight puts
 * the selected item in the middle. On release the strip snaps to the nearest item and both
 * listeners are told.
 */
package com.lanrilor.custom.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SpinnerAdapter;

/** A vertical strip of the items, the selected one centred; dragging and releasing selects the nearest item. */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	private final int touchSlop;
	private OnEndFlingListener endFlingListener;
	private float downY;
	private int downScroll;
	private boolean dragging;
	protected int itemHeight;

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		endFlingListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		itemHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = Math.max(itemHeight, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(itemHeight * 3, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = (b - t - itemHeight) / 2;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, top + i * itemHeight, r - l, top + (i + 1) * itemHeight);
		// Skipped while dragging, so a relayout does not snap the strip away from the finger.
		if (!dragging)
			setScrollY(selected * itemHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			downScroll = getScrollY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// Stops parents such as a ScrollView from taking the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			// The scroll is clamped between the first and last item: 5 items of 60px allow 0 to
			// 240.
			int max = Math.max(0, (getChildCount() - 1) * itemHeight);
			setScrollY(Math.max(0, Math.min(max, downScroll - (int) (ev.getY() - downY))));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap with no drag, or items not yet measured, changes nothing; the height check
			// also avoids dividing by zero.
			if (dragging && itemHeight > 0) {
				dragging = false;
				// Picks the nearest item: scrollY 100 with 60px items gives round(1.67) = 2, which
				// is then animated to 120 over 150ms.
				selected = Math.round(getScrollY() / (float) itemHeight);
				ObjectAnimator.ofInt(this, "scrollY", getScrollY(), selected * itemHeight).setDuration(150).start();
				fireSelected();
				if (endFlingListener != null)
					endFlingListener.onEndFling(this);
			}
			break;
		}
		return true;
	}
}
