/*
 * Lays the menu at negative x, left of the visible area, and the content over the full width.
 * Opening the menu animates scrollX to minus the menu width, and closing it animates back to 0. A
 * mostly horizontal move past the slop that starts inside the scroll-event view is taken over as a
 * drag.
 */
package com.lanrilor.custom.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two panes: child 0 is the left menu (4/5 of the width), child 1 the content. The menu opens
 * by scrolling the whole layout right, from the buttons or by dragging the scroll-event view.
 */
public class SlidingLayout extends ViewGroup {

	private final int touchSlop;
	private View scrollEventView;
	private boolean leftVisible, dragging, canDrag;
	private float downX, downY;
	private int downScroll;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Horizontal drags that start on view slide the menu. */
	public void setScrollEvent(View view) {
		scrollEventView = view;
	}

	public boolean isLeftLayoutVisible() {
		return leftVisible;
	}

	public void scrollToLeftLayout() {
		slide(true);
	}

	public void scrollToRightLayout() {
		slide(false);
	}

	private int menuWidth() {
		return getChildAt(0).getMeasuredWidth();
	}

	private void slide(boolean showLeft) {
		leftVisible = showLeft;
		// Animates the scrollX property for 250ms from the current offset, so a half-dragged menu
		// continues from where the finger let go.
		ObjectAnimator.ofInt(this, "scrollX", getScrollX(), showLeft ? -menuWidth() : 0).setDuration(250).start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// The menu is 4/5 of the width: on a 1080px layout it is 864px, so open means a scrollX of
		// -864.
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY), h);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getChildAt(0).layout(-menuWidth(), 0, 0, b - t);
		getChildAt(1).layout(0, 0, r - l, b - t);
		// The scroll is snapped only when the bounds change, so ordinary layout passes do not cut
		// a running slide short.
		if (changed)
			setScrollX(leftVisible ? -menuWidth() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downScroll = getScrollX();
			dragging = false;
			int[] loc = new int[2];
			if (scrollEventView != null && scrollEventView.isShown()) {
				scrollEventView.getLocationOnScreen(loc);
				float x = ev.getRawX() - loc[0], y = ev.getRawY() - loc[1];
				// Converts the raw screen point into the scroll-event view's coordinates and
				// checks that it lies inside that view.
				canDrag = x >= 0 && y >= 0 && x < scrollEventView.getWidth() && y < scrollEventView.getHeight();
			} else {
				canDrag = false;
			}
			// a touch on the content beside the open menu belongs to this layout
			return leftVisible && ev.getX() + getScrollX() >= 0;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && canDrag) {
			float dx = Math.abs(ev.getX() - downX);
			// Takes the gesture only when horizontal travel exceeds both the slop and the vertical
			// travel, so vertical scrolling in the content still works.
			dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop)
				dragging = true;
			if (dragging)
				setScrollX(Math.max(-menuWidth(), Math.min(0, downScroll - (int) (ev.getX() - downX))));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release opens the menu only after a drag past half its width, and a tap closes it.
			// With an 864px menu, -500 opens and -400 closes.
			slide(dragging && getScrollX() < -menuWidth() / 2);
			break;
		}
		return true;
	}
}
