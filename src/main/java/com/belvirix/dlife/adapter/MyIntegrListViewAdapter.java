/*
 * Shows a points history. Row 0 is a header with the total from integralList.data.totalMap, and
 * each later row is one entry of data.resultsList. getCount adds one for the header, and getView
 * shifts the position down by one before reading an entry. The two row kinds use different
 * layouts, but the adapter reports a single view type. So each branch checks the class of the
 * recycled view's tag and inflates a fresh view when the tag belongs to the other kind.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.dlife.bean.IntegralList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class MyIntegrListViewAdapter extends BaseAdapter {
	public List<IntegralList.ResultsList> resultsList;
	private LayoutInflater listContainer;
	public IntegralList integralList;

	public MyIntegrListViewAdapter(Context context, IntegralList integralList) {
		this.integralList = integralList;
		listContainer = LayoutInflater.from(context);
		// Reads the list through integralList.data, so data must be non-null here.
		this.resultsList = integralList.data.resultsList;
	}

	@Override
	public int getCount() {
		// One extra row for the header. With an empty list only the header shows.
		return this.resultsList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Takes an index into resultsList, not a list position. getView passes position - 1.
		return this.resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			ViewHold viewHold = null;
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.integral_head_item,
						null);
				viewHold = new ViewHold();
				InjectUtils.injectView(viewHold, convertView);
				convertView.setTag(viewHold);
			} else {
				// A recycled view may come from a history row, whose tag is a ViewHold_two. Only a
				// ViewHold tag can be reused for the header.
				Object obj = convertView.getTag();
				if (obj instanceof ViewHold) {
					viewHold = (ViewHold) obj;
				} else {
					convertView = listContainer.inflate(
							R.layout.integral_head_item, null);
					viewHold = new ViewHold();
					InjectUtils.injectView(viewHold, convertView);
					convertView.setTag(viewHold);
				}
			}
			viewHold.integral_tv.setText(integralList.data.totalMap.total_integral);
		} else {
			ViewHold_two viewHolds = null;
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.integral_item,
						null);
				viewHolds = new ViewHold_two();
				InjectUtils.injectView(viewHolds, convertView);
				convertView.setTag(viewHolds);
			} else {
				Object obj = convertView.getTag();
				if (obj instanceof ViewHold_two) {
					viewHolds = (ViewHold_two) convertView.getTag();
				} else {
					convertView = listContainer.inflate(
							R.layout.integral_item, null);
					viewHolds = new ViewHold_two();
					InjectUtils.injectView(viewHolds, convertView);
					convertView.setTag(viewHolds);
				}
			}

			// Position 1 maps to resultsList index 0. For example, position 3 shows the third
			// entry, at index 2.
			IntegralList.ResultsList results = (IntegralList.ResultsList) getItem(position - 1);
			viewHolds.type_tv.setText(results.content);
			viewHolds.time_tv.setText(StringUtils
					.getStrTime(results.starttimeStamp));
			// Positive amounts get a "+" prefix, while zero and negative values are shown as
			// received: "5" becomes "+5" and "-5" stays "-5". parseInt throws on text that is not
			// an integer.
			if (Integer.parseInt(results.integral) > 0) {
				viewHolds.integral_tv.setText("+" + results.integral);
			} else {
				viewHolds.integral_tv.setText(results.integral);
			}
		}

		return convertView;
	}

	class ViewHold_two {
		@BindID(id = R.id.type_tv)
		TextView type_tv;
		@BindID(id = R.id.time_tv)
		TextView time_tv;
		@BindID(id = R.id.integral_tv)
		TextView integral_tv;
	}

	class ViewHold {
		@BindID(id = R.id.integral_tv)
		TextView integral_tv;
	}

}
