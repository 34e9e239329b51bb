/*
 * Adapter for a list with exactly one fixed row, inflated from alipay_item. It holds no data, so
 * getItem returns null and a recycled row is returned unchanged.
 */
package com.belvirix.dlife.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvirix.dlife.activity.MyActivity;
import com.belvirix.wisdomqujing.R;

/**
 * 我的钱包:一行支付宝入口
 */
public class AlipayGphoneAdapter extends BaseAdapter {
	private MyActivity context;

	public AlipayGphoneAdapter(MyActivity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the row is never bound to any data and needs no holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.alipay_item, null);
		}
		return convertView;
	}
}
