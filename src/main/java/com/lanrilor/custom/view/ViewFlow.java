/*
 * Pages horizontally through adapter views by keeping a three-slot window of views around current
 * and rebuilding it in populate whenever the selection moves. Touches pass through
 * onInterceptTouchEvent, which watches for a horizontal drag, into onTouchEvent, which scrolls the
 * window and on release calls snapTo. The animator's end then calls setSelection, which
 * repopulates and resets the scroll to zero. The optional timer re-posts autoFlowTask after every
 * step and touch, and the indicator and switch listener are told after each repopulate.
 */
package com.lanrilor.custom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Horizontal pager over an Adapter: swipe or the auto timer moves one page. Only the shown
 * page and its two neighbours exist as children, so adapters may report Integer.MAX_VALUE.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private final int touchSlop;
	private int current, sideBuffer;
	private long timeSpan;
	private boolean autoFlow, dragging;
	private float downX, downY;
	private CircleFlowIndicator indicator;
	private ViewSwitchListener switchListener;
	private ObjectAnimator animator;
	/**
	 * Slot 0 holds page current-1, slot 1 holds current and slot 2 holds current+1; a slot is null
	 * where that position is outside the adapter.
	 */
	private final View[] pages = new View[3];

	private final Runnable autoFlowTask = new Runnable() {
		@Override
		public void run() {
			// Advances while a next page exists, otherwise jumps straight back to page 0 without
			// animation.
			if (adapter != null && current + 1 < adapter.getCount())
				snapTo(1);
			else
				setSelection(0);
			// Re-posting here keeps the timer running after each step; schedule removes any
			// pending copy first, so at most one is queued.
			schedule();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Cleared so no view from the old adapter is kept or offered as a convert view.
		Arrays.fill(pages, null);
		setSelection(0);
	}

	/** The real number of pages; the indicator shows position % this. */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		notifyIndicator();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		notifyIndicator();
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	public void setSelection(int position) {
		// Cancelling first stops a running snap from later firing its own setSelection over this
		// one.
		if (animator != null)
			animator.cancel();
		populate(position);
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		schedule();
	}

	private void schedule() {
		removeCallbacks(autoFlowTask);
		if (autoFlow && timeSpan > 0)
			postDelayed(autoFlowTask, timeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer after reattachment, but only if startAutoFlowTimer set autoFlow.
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoFlowTask);
		super.onDetachedFromWindow();
	}

	/** Makes position current, keeping pages for position-1 .. position+1 and reusing the rest. */
	private void populate(int position) {
		View[] old = pages.clone();
		List<View> spare = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			int j = i + position - current;
			// Slot i takes the old view of position position+i-1, found in old slot j; a move from
			// 5 to 6 gives old[1], old[2], null.
			pages[i] = j >= 0 && j < 3 ? old[j] : null;
			// An old view that no new slot keeps goes to spare; in the 5 to 6 move, old[0] (page
			// 4) is spare and is offered to getView for page 7.
			if (old[i] != null && (i - position + current < 0 || i - position + current > 2))
				spare.add(old[i]);
		}
		current = position;
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < 3; i++) {
			int p = current + i - 1;
			if (p < 0 || p >= count) {
				pages[i] = null;
				continue;
			}
			if (pages[i] == null)
				pages[i] = adapter.getView(p, spare.isEmpty() ? null : spare.remove(0), this);
			LayoutParams lp = pages[i].getLayoutParams();
			addViewInLayout(pages[i], -1, lp == null ? generateDefaultLayoutParams() : lp, true);
		}
		// The new current page is laid out at x 0, so resetting the scroll after a snap to width
		// shows the same picture without a jump.
		setScrollX(0);
		requestLayout();
		invalidate();
		notifyIndicator();
		if (switchListener != null && pages[1] != null)
			switchListener.onSwitched(pages[1], current);
	}

	private void notifyIndicator() {
		// With sideBuffer 4, page 10 shows dot 2; sideBuffer 0 skips the update.
		if (indicator != null && sideBuffer > 0)
			indicator.setCurrent(current % sideBuffer);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		// The first pass measures with the parent's height spec to find the tallest page; the
		// second forces every page to that height, or to the exact height given.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			height = MeasureSpec.getSize(heightMeasureSpec);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidth, childHeight);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < 3; i++)
			if (pages[i] != null)
				pages[i].layout((i - 1) * width, 0, i * width, b - t);
	}

	/** Claims horizontal drags; a vertical one is left to the parents (e.g. a list). */
	private void checkDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		// With a slop of 16, dx 20 and dy 10 start a drag, while dx 5 and dy 20 hand the gesture
		// back to the parents.
		if (dx > touchSlop && dx > dy)
			dragging = true;
		else if (dy > touchSlop)
			getParent().requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Parents may not steal the gesture until checkDrag finds it vertical; the timer and
			// any snap stop while the finger is down.
			getParent().requestDisallowInterceptTouchEvent(true);
			removeCallbacks(autoFlowTask);
			if (animator != null)
				animator.cancel();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			schedule();
			break;
		}
		// Returning true once dragging moves the rest of the gesture from the children to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int width = getWidth();
		int count = adapter == null ? 0 : adapter.getCount();
		// A positive scroll means the finger moved left, toward the next page.
		float scroll = dragging ? downX - ev.getX() : 0;
		// The first page can't be pulled right nor the last pulled left; with no pages both clamps
		// leave 0.
		if (current == 0)
			scroll = Math.max(0, scroll);
		if (current >= count - 1)
			scroll = Math.min(0, scroll);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				checkDrag(ev);
			else
				setScrollX((int) scroll);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A quarter of the width decides: at width 1080, a scroll of 300 snaps to the next
			// page and -100 springs back.
			snapTo(scroll > width / 4 ? 1 : scroll < -width / 4 ? -1 : 0);
			schedule();
			break;
		}
		return true;
	}

	/** Scrolls to the page delta (-1, 0, 1) away, then makes it current. */
	private void snapTo(final int delta) {
		if (animator != null)
			animator.cancel();
		// Animates through setScrollX from the current offset to -width, 0 or width.
		animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), delta * getWidth());
		animator.setDuration(250);
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				// cancel() also calls onAnimationEnd, so this flag keeps a cancelled snap from
				// changing the page or the scroll.
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && delta != 0)
					setSelection(current + delta);
				else if (!cancelled)
					setScrollX(0);
			}
		});
		animator.start();
	}
}
