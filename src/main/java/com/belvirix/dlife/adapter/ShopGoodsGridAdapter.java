/*
 * Fills grid cells with shops from a caller-supplied list, showing a resized image, the shop name
 * and the shop address. Cells are recycled through a ViewHold stored in the view's tag, and
 * InjectUtils binds its views from their BindID ids. Images load asynchronously through
 * ZImgLoaders.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.ShopInfo.ResultsList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class ShopGoodsGridAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private Context context;
	/**
	 * Public and held by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	public List<ResultsList> goodlist;

	public ShopGoodsGridAdapter(Context tContext, List<ResultsList> mlist) {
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
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.grid_boutique_goods, null);
			hold = new ViewHold();
			InjectUtils.injectView(hold, convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		ResultsList data = (ResultsList) getItem(position);

		// With an empty imgUrlFull no load starts and the image view keeps whatever it already
		// shows.
		if (!StringUtils.isEmpty(data.imgUrlFull)){
			// The suffix "_200" is appended to imgUrlFull before loading; loadingpici shows
			// meanwhile and loadingpicz replaces it on failure.
			ZImgLoaders
				.with(context)
				.prepare()
				.placeHoldImg(R.drawable.loadingpici)
				.errorLoadImg(R.drawable.loadingpicz)
				.load(data.imgUrlFull + "_200")
				.into(hold.commodity_imag)
				.start();
		}
			
		// The shop name goes into commodity_detail and the address into shop_pic.
		hold.commodity_detail.setText(data.shopName );
		hold.shop_pic.setText(data.shopAddress);
		return convertView;
	}

	private class ViewHold {
		@BindID(id=R.id.commodity_imag)
		ImageView commodity_imag;
		/**
		 * The field shop_pic is bound to commodity_pric and displays the shop address.
		 */
		@BindID(id=R.id.commodity_pric)
		TextView shop_pic;
		@BindID(id=R.id.commodity_detail)
		TextView commodity_detail;

	}

}
