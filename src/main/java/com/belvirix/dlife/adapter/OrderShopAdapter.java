/*
 * Shows the goods being confirmed in an order, one row per GoodsSQL with shop name, picture,
 * product name, chosen properties, price and quantity. Rows are recycled through a ViewHold kept
 * in the view tag, whose fields InjectUtils fills from their BindID annotations. The list is held
 * by reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.belvirix.dlife.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.activity.OrderConfirmationActivity;
import com.belvirix.dlife.bean.GoodsSQL;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;

/**
 * 确认订单的商品列表
 */
public class OrderShopAdapter extends BaseAdapter {

	private OrderConfirmationActivity mContext;
	private ArrayList<GoodsSQL> goods;

	public OrderShopAdapter(OrderConfirmationActivity activity, ArrayList<GoodsSQL> goods) {
		this.mContext = activity;
		this.goods = goods;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		// A new row is inflated and injected once; after that its holder travels with the view as
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_shop_list_item, null);
			hold = new ViewHold();
			InjectUtils.injectView(hold, convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		GoodsSQL good = goods.get(position);
		// The picture is requested only when the stored URL is non-empty.
		if (StringUtils.isNotEmpty(good.imagefull)) {
			ZImgLoaders.with(mContext).prepare().load(good.imagefull).into(hold.commodity_pic).start();
		}
		hold.shop_name.setText(good.shopname);
		hold.commodity_name.setText(good.name);
		hold.commodity_propertys.setText(good.properyStr);
		// Price is a double and number an int; for example, 12.5 and 2 show as "￥12.5" and "x2".
		hold.commodity_price.setText("￥" + good.price);
		hold.commodity_count.setText("x" + good.number);
		return convertView;
	}

	/**
	 * Each field name pairs with a view id in order_shop_list_item through BindID; InjectUtils
	 * needs the annotations to find them.
	 */
	private class ViewHold {
		@BindID(id = R.id.shop_name)
		public TextView shop_name;
		@BindID(id = R.id.commodity_pic)
		public ImageView commodity_pic;
		@BindID(id = R.id.commodity_name)
		public TextView commodity_name;
		@BindID(id = R.id.commodity_propertys)
		public TextView commodity_propertys;
		@BindID(id = R.id.commodity_price)
		public TextView commodity_price;
		@BindID(id = R.id.commodity_count)
		public TextView commodity_count;
	}
}
