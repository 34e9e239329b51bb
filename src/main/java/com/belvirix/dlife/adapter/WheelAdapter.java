/*
 * Shows each string of a list as a centred TextView for a wheel picker. convertView is cast
 * straight to TextView, so only views made by this adapter can be recycled here.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 滚轮选择的文字项
 */
public class WheelAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public WheelAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			// TextView.setTextSize(float) takes scaled pixels, so this is 20sp and follows the
			// user's font scale.
			textView.setTextSize(20);
		}
		textView.setText(list.get(position));
		return textView;
	}
}
