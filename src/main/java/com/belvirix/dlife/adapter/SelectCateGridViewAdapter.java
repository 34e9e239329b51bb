/*
 * Fills grid cells with each category's name and image from a caller-supplied list of Data. Cells
 * are recycled through a ViewHold kept in the view's tag, and InjectUtils binds its views from
 * their BindID ids. Images load asynchronously through ZImgLoaders.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.BBKConvenience.Data;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class SelectCateGridViewAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private Context context;
	/**
	 * Public and held by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	public List<Data> goodlist;

	public SelectCateGridViewAdapter(Context tContext, List<Data> mlist) {
		this.context = tContext;
		this.goodlist = mlist;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodlist.size();
	}

	@Override
	public Object getItem(int position) {
		return goodlist.get(position);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold hold = null;
		// A new cell is inflated only when there is no recycled view; otherwise the holder comes
		// back from the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.recharge_gridview_item,
					null);
			hold = new ViewHold();
			InjectUtils.injectView(hold, convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		Data data = (Data) getItem(position);
		hold.commodity_textView.setText(data.shopTypeName);

		// With an empty imgUrlFull no load is started and the image view is left as it is.
		if (!StringUtils.isEmpty(data.imgUrlFull)) {
			// loadingpic shows while the image loads and loadingpicz replaces it if the load
			// fails.
			ZImgLoaders.with(context).prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz).load(data.imgUrlFull)
					.into(hold.commodity_imag).start();
		}
		return convertView;
	}

	/**
	 * Holds the two views of one cell, bound once when the cell is inflated.
	 */
	private class ViewHold {
		@BindID(id = R.id.commodity_textView)
		TextView commodity_textView;
		@BindID(id = R.id.commodity_imag)
		ImageView commodity_imag;
	}

}
