// Stand-in for the support library's v7 RecyclerView (not served here): shows all of the adapter's
// items, in a scrolling row or column as the LinearLayoutManager says.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {

	private LinearLayoutManager layout;
	private Adapter<?> adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LinearLayoutManager layout) {
		this.layout = layout;
		fill();
	}

	public void setAdapter(Adapter<?> adapter) {
		this.adapter = adapter;
		fill();
	}

	private void fill() {
		removeAllViews();
		if (layout == null || adapter == null) {
			return;
		}
		LinearLayout items = new LinearLayout(getContext());
		items.setOrientation(layout.orientation);
		addItems(adapter, items);
		FrameLayout scroll = layout.orientation == LinearLayoutManager.HORIZONTAL
				? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
		scroll.addView(items);
		addView(scroll);
	}

	private <VH extends ViewHolder> void addItems(Adapter<VH> adapter, LinearLayout items) {
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Every position gets a fresh holder of view type 0, built all at once; the real
			// RecyclerView asks getItemViewType and creates and recycles holders only for rows it
			// lays out.
			VH holder = adapter.onCreateViewHolder(items, 0);
			adapter.onBindViewHolder(holder, i);
			items.addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();
	}

	public abstract static class ViewHolder {

		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}
}
