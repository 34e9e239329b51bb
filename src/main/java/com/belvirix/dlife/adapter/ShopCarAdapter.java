/*
 * Shows shopping-cart items grouped by shop: each run of adjacent items with equal shopid gets a
 * header on its first row and item and price totals on its last. Grouping therefore depends on
 * goods keeping items of one shop next to each other. Checking, deleting and changing quantity
 * write to DatabaseService, update the GoodsSQL object and checkedGoods, then call
 * ShopingCarActivity.doCount. Deleting and changing quantity also redraw the list. checkedGoods is
 * rebuilt as rows bind, from each item's ischeck flag, so it only reflects items already bound or
 * toggled.
 */
package com.belvirix.dlife.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.activity.ShopingCarActivity;
import com.belvirix.dlife.bean.GoodsSQL;
import com.belvirix.dlife.sqlite.DatabaseService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopCarAdapter extends BaseAdapter{
	
	/**
	 * Held by reference; the delete handler removes items from this same list.
	 */
	private List<GoodsSQL> goods;
	private ShopingCarActivity mContext;
	/**
	 * Totals of the current shop group, summed on each getView from the bound row back to the
	 * group's first item; the group's last row shows them.
	 */
	private int count = 0;
	private double comPrice = 0;
	private DatabaseService service;
	/**
	 * Items whose ischeck is non-zero, kept in step on each bind and toggle; contains and remove
	 * rely on GoodsSQL equality.
	 */
	public ArrayList<GoodsSQL> checkedGoods;
	
	public ShopCarAdapter(ShopingCarActivity activity,List<GoodsSQL> mgoods){
		this.mContext = activity;
		this.goods = mgoods;
		checkedGoods = new ArrayList<GoodsSQL>();
		service = new DatabaseService(activity);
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
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_list_item, null);
			hold = new ViewHold();
			InjectUtils.injectView(hold, convertView);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		
		GoodsSQL tGoodsSQL = (GoodsSQL) getItem(position);
		// Summed afresh, so rows bound out of order or again neither count items twice nor skip
		// them. For example, two rows of number 2 at price 5.0 give a count of 4 and a total of 20.0.
		count = 0;
		comPrice = 0;
		// The loop walks back until index 0 or the first row of another shop, so only the group's
		// last row gets the whole group. For example, if items 3 to 5 belong to shop A and item 2
		// to shop B, binding 5 sums 3, 4 and 5.
		for (int i = position; i >= 0 && goods.get(i).shopid.equals(tGoodsSQL.shopid); i--) {
			count += goods.get(i).number;
			comPrice += (goods.get(i).number * goods.get(i).price);
		}
		
		GoodsSQL preGoodsSQL = null;
		GoodsSQL nexGoodsSQL = null;
		
		// At either end of the list the neighbour stays null, and a null neighbour makes the
		// header or footer show.
		if(position - 1 < 0){
			preGoodsSQL = null;
		}else{
			preGoodsSQL = (GoodsSQL) getItem(position - 1);
		}
		
		if(position + 1 >= getCount()){
			nexGoodsSQL = null;
		}else{
			nexGoodsSQL = (GoodsSQL) getItem(position + 1);
		}		
		
		if(StringUtils.isNotEmpty(tGoodsSQL.imagefull)){
			ZImgLoaders.with(mContext)
				.prepare()
				.load(tGoodsSQL.imagefull)
				.into(hold.commodity_pic)
				.start();
		}
		
		// Each control carries this row's item, so its handler acts on the item bound most
		// recently, not on one from an earlier bind.
		hold.checked_btn.setTag(tGoodsSQL);
		hold.del_btn.setTag(tGoodsSQL);
		hold.btn_add.setTag(tGoodsSQL);
		hold.btn_subtract.setTag(tGoodsSQL);
		

		hold.commodity_name.setText(tGoodsSQL.name);
		hold.commodity_propertys.setText(tGoodsSQL.properyStr);
		hold.commodity_price.setText("￥"+tGoodsSQL.price);
		hold.affirm_count.setText(tGoodsSQL.number +"");
		
		//首位分组
		if((preGoodsSQL != null && !preGoodsSQL.shopid.equals(tGoodsSQL.shopid)) || preGoodsSQL == null){
			hold.top_group.setVisibility(View.VISIBLE);
			hold.shop_name.setText(tGoodsSQL.shopname);
		}else{
			hold.top_group.setVisibility(View.GONE);
		}
		
		//末位分组
		if((nexGoodsSQL != null && !nexGoodsSQL.shopid.equals(tGoodsSQL.shopid)) || nexGoodsSQL == null){
			hold.bottom_group.setVisibility(View.VISIBLE);
			hold.commodity_count.setText("共"+count+"件商品");
			hold.commodity_count_price.setText("合计:￥"+StringUtils.getDecimal(comPrice, 2));
			// Zeroed after display; the next bind recomputes from scratch anyway.
			count = 0;
			comPrice = 0;
		}else{
			hold.bottom_group.setVisibility(View.GONE);
		}
		
		// Cleared first so that setChecked on a recycled row does not fire the old listener and
		// write another item's check state to the database.
		hold.checked_btn.setOnCheckedChangeListener(null);
		
		// An ischeck of 0 means unchecked; any other value is treated as checked.
		if(tGoodsSQL.ischeck == 0){
			if(checkedGoods.contains(tGoodsSQL)){
				checkedGoods.remove(tGoodsSQL);
			}
			hold.checked_btn.setChecked(false);
		}else{
			if(!checkedGoods.contains(tGoodsSQL)){
				checkedGoods.add(tGoodsSQL);
			}
			hold.checked_btn.setChecked(true);
		}
		
		
		hold.checked_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GoodsSQL checkedGoodsSQL = (GoodsSQL) buttonView.getTag();
				if(isChecked){
					service.setCheck(1, checkedGoodsSQL._ID);
					checkedGoodsSQL.ischeck = 1;
					if(!checkedGoods.contains(checkedGoodsSQL))checkedGoods.add(checkedGoodsSQL);
				}else{
					service.setCheck(0, checkedGoodsSQL._ID);
					checkedGoodsSQL.ischeck = 0;
					if(checkedGoods.contains(checkedGoodsSQL))checkedGoods.remove(checkedGoodsSQL);
				}
				mContext.doCount();
			}
		});
		
		hold.del_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsSQL delGoodsSQL = (GoodsSQL) v.getTag();
				// The row is deleted by _ID, then removed from checkedGoods and goods before the
				// redraw, so getCount already reflects the removal.
				service.delete(delGoodsSQL._ID );
				if(checkedGoods.contains(delGoodsSQL))checkedGoods.remove(delGoodsSQL);
				goods.remove(delGoodsSQL);
				mContext.doCount();
				ShopCarAdapter.this.notifyDataSetChanged();
			}
		});
		
		hold.btn_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsSQL addGoodsSQL = (GoodsSQL) v.getTag();
				// Quantity has no upper bound here; the new value is written to the database
				// straight away.
				addGoodsSQL.number += 1;
				service.setNumber(addGoodsSQL.number, addGoodsSQL._ID);
				mContext.doCount();
				ShopCarAdapter.this.notifyDataSetChanged();
			}
		});
		
		hold.btn_subtract.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsSQL subtractGoodsSQL = (GoodsSQL) v.getTag();
				// Quantity never drops below 1: at 1 the click returns before any database write
				// or redraw.
				if(subtractGoodsSQL.number==1){
					return;
				}
				subtractGoodsSQL.number -= 1;
				service.setNumber(subtractGoodsSQL.number, subtractGoodsSQL._ID);
				mContext.doCount();
				ShopCarAdapter.this.notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	private class ViewHold{
		
		@BindID(id = R.id.checked_btn)
		public CheckBox checked_btn;
		
		@BindID(id = R.id.commodity_pic)
		public ImageView commodity_pic;
		
		@BindID(id = R.id.commodity_name)
		public TextView commodity_name;
		
		@BindID(id = R.id.commodity_propertys)
		public TextView commodity_propertys;
		
		@BindID(id = R.id.del_btn)
		public Button del_btn;
		
		@BindID(id = R.id.btn_add)
		public ImageButton btn_add;
		
		@BindID(id = R.id.btn_subtract)
		public ImageButton btn_subtract;
		
		@BindID(id = R.id.affirm_count)
		public EditText affirm_count;
		
		@BindID(id = R.id.commodity_price)
		public TextView commodity_price;
		
		@BindID(id = R.id.top_group)
		public LinearLayout top_group;
		
		@BindID(id = R.id.shop_name)
		public TextView shop_name;
		
		/**
		 * Bound like the others, though getView never reads or sets it.
		 */
		@BindID(id = R.id.all_checked_btn)
		public CheckBox all_checked_btn;
		
		@BindID(id = R.id.bottom_group)
		public LinearLayout bottom_group;
		
		@BindID(id = R.id.commodity_count)
		public TextView commodity_count;
		
		@BindID(id = R.id.commodity_count_price)
		public TextView commodity_count_price;
		
	}

}
