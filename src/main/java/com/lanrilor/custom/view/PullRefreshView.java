/*
 * A vertical LinearLayout whose first child is a 50dp header, kept above the top by negative top
 * padding. reveal(h) sets that padding to h minus the header height and picks the label.
 * onInterceptTouchEvent records the down point and takes over a downward move once the wrapped
 * child is at its top. onTouchEvent then reveals half the finger travel. On release it either
 * enters refreshing and calls the listener, or hides the header.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (e.g. a ZDevListView). Pulling it down from its top past the
 * hidden header calls onRefresh; the header stays until finishRefresh.
 */
public class PullRefreshView extends LinearLayout {

	public interface OnPullRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final int headerHeight, touchSlop;
	private OnPullRefreshListener listener;
	private float downY;
	private boolean refreshing;

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		reveal(0);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		this.listener = listener;
	}

	public void finishRefresh() {
		refreshing = false;
		reveal(0);
	}

	private void reveal(int height) {
		setPadding(0, height - headerHeight, 0, 0);
		header.setText(refreshing ? "正在刷新..." : height >= headerHeight ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Child 1 is the wrapped scroller. With no such child, or while refreshing, touches pass
		// straight through.
		if (refreshing || getChildCount() < 2)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
			return ev.getY() - downY > touchSlop && !getChildAt(1).canScrollVertically(-1);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing)
			return false;
		// Reveals half the finger travel: a 240px drag shows 120px, and at density 2 the 100px
		// header needs a 200px drag to trigger.
		int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			reveal(pulled);
			return true;
		case MotionEvent.ACTION_UP:
			// With no listener set, a full pull just hides the header again.
			if (pulled >= headerHeight && listener != null) {
				refreshing = true;
				reveal(headerHeight);
				listener.onRefresh();
			} else {
				reveal(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			reveal(0);
			return true;
		}
		return false;
	}
}
