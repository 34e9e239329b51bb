/*
 * Supplies a RecyclerView with a fixed set of eighteen shortcut buttons, each a label with an icon
 * drawn above it. The constructor builds the whole MainOpration list in display order, so position
 * n in the view shows whatever the nth add call created. getItemCount reports that list's size,
 * and onBindViewHolder reads the label and drawable resource from it. Views come from list_item
 * and are kept in MyViewHolder, which holds only the Button.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvirix.dlife.bean.MainOpration;
import com.belvirix.wisdomqujing.R;

import java.util.ArrayList;
import java.util.List;

public class MainOprationAdapter extends
		RecyclerView.Adapter<MainOprationAdapter.MyViewHolder> {

	public Context context;
	public List<MainOpration> icons;

	/**
	 * The order of the add calls is the on-screen order, so inserting or removing an entry shifts
	 * every later position.
	 */
	public MainOprationAdapter(Context context) {
		this.context = context;
		icons = new ArrayList<MainOpration>();
		icons.add(new MainOpration("生活信息", R.drawable.recyc_life));
		icons.add(new MainOpration("办事指南", R.drawable.recyc_business));
		icons.add(new MainOpration("物业信息", R.drawable.recyc_wuye));
		icons.add(new MainOpration("便民黄历", R.drawable.recyc_huangli));
		icons.add(new MainOpration("小区概况", R.drawable.recyc_sum));
		icons.add(new MainOpration("社区活动", R.drawable.recyc_active));
		icons.add(new MainOpration("生活缴费", R.drawable.recyc_life_fee));
		icons.add(new MainOpration("缴燃气费", R.drawable.recyc_yanqi_fee));
		icons.add(new MainOpration("缴停车费", R.drawable.recyc_park_fee));
		icons.add(new MainOpration("缴物业费", R.drawable.recyc_wuye_fee));
		icons.add(new MainOpration("房屋报修", R.drawable.recyc_repair));
		icons.add(new MainOpration("投诉建议", R.drawable.recyc_suit));
		icons.add(new MainOpration("物业通知", R.drawable.recyc_notic));
		icons.add(new MainOpration("精品推送", R.drawable.recyc_push));
		icons.add(new MainOpration("团购信息", R.drawable.recyc_tuan));
		icons.add(new MainOpration("快递及时通", R.drawable.recyc_kuaidi));
		icons.add(new MainOpration("房屋租售", R.drawable.recyc_zu));
		icons.add(new MainOpration("装饰装修", R.drawable.recyc_zhuangxiu));
	}

	@Override
	public int getItemCount() {
		return icons.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		MainOpration opration = icons.get(position);
		holder.recyc_item.setText(opration.name);
		// The drawable is set as the top compound drawable with its intrinsic bounds, so the icon
		// sits above the label at its natural size. The other three sides are cleared with null.
		Drawable drawable = context.getResources().getDrawable(opration.resID);
		holder.recyc_item.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable, null, null);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent, so the RecyclerView does not supply the root layout
		// parameters.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item, null);
		return new MyViewHolder(view);
	}

	public static class MyViewHolder extends RecyclerView.ViewHolder {

		public Button recyc_item;

		public MyViewHolder(View view) {
			super(view);
			// The cast expects list_item to hold a Button with id recyc_item, and binding uses
			// only this field.
			recyc_item = (Button) view.findViewById(R.id.recyc_item);
		}
	}

}
