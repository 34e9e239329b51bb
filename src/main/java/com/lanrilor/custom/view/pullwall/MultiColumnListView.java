/*
 * Puts a vertical LinearLayout inside the ScrollView, holding a header strip and a row of two
 * columns. fill clears both columns and rebuilds them from the adapter, both on setAdapter and on
 * every data-set change the observer hears.
 */
package com.lanrilor.custom.view.pullwall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * A scrolling waterfall: header views on top, then the adapter's rows alternating between two
 * columns, each row keeping its own height. It builds every row (no recycling), for short lists.
 */
public class MultiColumnListView extends ScrollView {

	private final LinearLayout headers, columns;
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		headers = new LinearLayout(context);
		headers.setOrientation(LinearLayout.VERTICAL);
		content.addView(headers);
		columns = new LinearLayout(context);
		for (int i = 0; i < 2; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 splits the row into two equal columns.
			columns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(columns);
		addView(content);
	}

	public void addHeaderView(View v) {
		headers.addView(v);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		for (int i = 0; i < 2; i++)
			((LinearLayout) columns.getChildAt(i)).removeAllViews();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			((LinearLayout) columns.getChildAt(i % 2)).addView(adapter.getView(i, null, this));
	}
}
