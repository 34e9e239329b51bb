/*
 * Shows the values of one product specification group as grid cells, each cell a text view holding
 * the value's name. getCount and getItem read straight from the group's valueList, and getView
 * builds a holder with findViewById once per new cell and reuses it afterwards.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.dlife.bean.GoodsDetail;
import com.belvirix.wisdomqujing.R;

/**
 * @title: 商品详情，规格显示gridviw的适配器
 */
public class GoodsAttGridViewAdapter extends BaseAdapter{
	public GoodsDetail.ProperyList att;
	private Context context;
	public  GoodsAttGridViewAdapter(Context context,GoodsDetail.ProperyList att){
		this.context = context;
		this.att = att;
	}
	@Override
	public int getCount() {
		return att.valueList.size();
	}

	@Override
	public Object getItem(int position) {
		return att.valueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold =null;
		String val = att.valueList.get(position).properyValueName;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_att_item,null);
			hold= new  ViewHold();
			hold.textView = (TextView) convertView.findViewById(R.id.rb_att);
			convertView.setTag(hold);
		}else{
			hold=(ViewHold)convertView.getTag();
		}
		hold.textView.setText(val);
		// The group's name is stored as the text view's tag, so code that gets hold of the cell
		// can tell which specification the value belongs to.
		hold.textView.setTag(att.properyName);
		return convertView;
	}

	private final class ViewHold{
		public TextView textView;
	}
}
