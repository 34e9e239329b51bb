/*
 * Adds paging to ListView through a footer that shows progress and a hint. Its own scroll listener
 * forwards every event to the client's listener and, when the last row shows, marks loading and
 * calls doLoadMoreData. A data-set change, finishedLoad or continueListener clears loading, and
 * finished blocks further calls.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView that asks its onLoadMoreListener for the next page when its last row shows.
 * finishedLoad stops that until continueListener or a new adapter.
 */
public class ZDevListView extends ListView {

	public interface onLoadMoreListener {
		void doLoadMoreData(ZDevListView listView);
	}

	public View footerView;
	private final ProgressBar progress;
	private final TextView hint;
	private onLoadMoreListener loadMoreListener;
	private OnScrollListener scrollListener;
	private ListAdapter observed;
	private boolean loading, finished;

	/**
	 * A change in the adapter's data ends the loading state, so rows appended by the loader re-arm
	 * the bottom check.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (loading)
				setLoading(false);
		}
	};

	public ZDevListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		int p = (int) (10 * getResources().getDisplayMetrics().density);
		footer.setPadding(p, p, p, p);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		footer.addView(progress);
		hint = new TextView(context);
		hint.setPadding(p, 0, 0, 0);
		footer.addView(hint);
		footerView = footer;
		// The footer is a list row, so it counts in total in onScroll.
		addFooterView(footer);
		// Set on super because setOnScrollListener below is overridden to store the client's
		// listener, which this one forwards to.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null)
					scrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (scrollListener != null)
					scrollListener.onScroll(view, first, visible, total);
				// With first 10, visible 6 and total 16 the bottom is reached; loading blocks
				// repeats while scroll events keep coming, and an empty adapter never triggers.
				if (loadMoreListener != null && !loading && !finished && observed != null
						&& observed.getCount() > 0 && first + visible >= total) {
					setLoading(true);
					loadMoreListener.doLoadMoreData(ZDevListView.this);
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observed != null)
			observed.unregisterDataSetObserver(observer);
		observed = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// A new adapter starts a fresh paging run.
		finished = false;
		setLoading(false);
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setOnLoadMoreListener(onLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** Ends loading for good and shows msg (null: nothing) in the footer. */
	public void finishedLoad(String msg) {
		finished = true;
		setLoading(false);
		// Set after setLoading, which clears the hint, so the message stays.
		hint.setText(msg);
	}

	/** Re-arms loading after a full page. */
	public void continueListener() {
		finished = false;
		setLoading(false);
	}

	private void setLoading(boolean loading) {
		this.loading = loading;
		progress.setVisibility(loading ? VISIBLE : GONE);
		hint.setText(loading ? "正在加载..." : null);
	}
}
