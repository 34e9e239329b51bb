/*
 * Binds boutique goods into grid_boutique_goods cells. Each cell shows the first image of the
 * item's imgList, its commodityName and its price after a yuan sign. InjectUtils fills the
 * holder's fields from their BindID annotations, and the commodity_pric view is held as shop_pic.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.BoutiqueGoods;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;

import java.util.List;

public class BoutiqueGoodsGridAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	public List<BoutiqueGoods.Result> goodlist;
	private Context context;

	public BoutiqueGoodsGridAdapter(Context context, List<BoutiqueGoods.Result> goodlist) {
		this.context = context;
		this.goodlist = goodlist;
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.grid_boutique_goods, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BoutiqueGoods.Result good = (BoutiqueGoods.Result) getItem(position);
		// Only the first image is loaded, with "_200" appended to its URL. The loader shows a
		// placeholder while loading and a fallback drawable on error. With a null or empty
		// imgList, no load starts for this cell.
		if(good.imgList!=null&&good.imgList.size()>0){
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpici).errorLoadImg(R.drawable.loadingpicz).load(good.imgList.get(0).imgUrlFull+"_200").into(viewHold.commodity_imag).start();
		}
		
		viewHold.commodity_detail.setText(good.commodityName);
		// The price is joined to the sign as given, with no number formatting. For example, a
		// price of 12.5 shows as ￥12.5.
		viewHold.shop_pic.setText("￥"+good.price);

		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.commodity_imag)
		ImageView commodity_imag;
		@BindID(id = R.id.commodity_detail)
		TextView commodity_detail;
		@BindID(id = R.id.commodity_pric)
		TextView shop_pic;
	}

}
