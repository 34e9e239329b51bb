/*
 * Base for adapter views that create every item at once. setAdapter drops the old children, adds
 * one view per position without recycling, and selects item 0. Subclasses read adapter and
 * selected in measure and layout, and call fireSelected to report the selection.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/** Holds an adapter's item views (all of them, for short lists) and the selected position. */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	protected T adapter;
	protected int selected;
	private OnItemSelectedListener selectedListener;

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(T adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
		setSelection(0);
	}

	public void setSelection(int position) {
		selected = position;
		// Stores the index and requests a layout so the subclass can move to it; the listener is
		// not called here.
		requestLayout();
	}

	public int getSelectedItemPosition() {
		return selected;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		selectedListener = listener;
	}

	protected void fireSelected() {
		if (selectedListener != null)
			selectedListener.onItemSelected(this, getChildAt(selected), selected, adapter.getItemId(selected));
	}
}
