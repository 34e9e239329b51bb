/*
 * Shows the current user's cart goods from the local database in a list, keeps a total for the
 * ticked goods and passes the ticked goods on to order confirmation. getData loads the rows on a
 * background thread, sorts them by shopid and works out the starting total. Its foreground
 * callback then builds the adapter over the same goods list. The select-all checkbox writes each
 * row's ischeck to both the object and DatabaseService, then doCount recomputes the total from
 * goods. Both listeners return early while adapter is null, so they do nothing until a load has
 * succeeded.
 */
package com.belvirix.dlife.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.dlife.adapter.ShopCarAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.GoodsSQL;
import com.belvirix.dlife.sqlite.DatabaseService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopingCarActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.listView)
	private ListView listView;
	@BindID(id = R.id.shopcar_count)
	private TextView shopcar_count;
	@BindID(id = R.id.buy_btn)
	private Button buy_btn;
	@BindID(id = R.id.all_checked_btn)
	private CheckBox all_checked_btn;
	
	/**
	 * Sum of price * number over the ticked goods. It starts at 0.0. getData adds onto it without
	 * resetting it, while doCount resets it to 0 before summing.
	 */
	private double countPrice = 0.0;
	/**
	 * Filled by the background task in getData and handed to the adapter, so ischeck changes made
	 * here show in the list after notifyDataSetChanged.
	 */
	private List<GoodsSQL> goods;
	public ShopCarAdapter adapter;

	@Override
	public int initLayoutView() {
		return R.layout.activity_shopcar;
	}

	@Override
	public void initData() {
		head_title.setText("购物车");

		getData();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		buy_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopingCarActivity.this,OrderConfirmationActivity.class);
				if (adapter == null) {
					return;
				}
				// The selection is every ticked row of goods, as doCount totals them: the adapter's
				// checkedGoods only knows the rows it has bound so far.
				ArrayList<GoodsSQL> checkedGoods = new ArrayList<GoodsSQL>();
				for (int i = 0; i < goods.size(); i++) {
					if (goods.get(i).ischeck == 1) {
						checkedGoods.add(goods.get(i));
					}
				}
				intent.putExtra("goods", checkedGoods);
				startActivity(intent);
			}
		});
		
		all_checked_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (adapter == null) {
					return;
				}
				// Each row's flag is stored with setCheck, keyed by _ID, as well as on the object,
				// so the choice is kept in the database too.
				DatabaseService service = new DatabaseService(ShopingCarActivity.this);
				if(isChecked){
					for(int i = 0;i < goods.size();i++){
						GoodsSQL good = goods.get(i);
						good.ischeck = 1;
						service.setCheck(1, good._ID);
					}
					
					adapter.notifyDataSetChanged();
				}else{
					for(int i = 0;i < goods.size();i++){
						GoodsSQL good = goods.get(i);
						good.ischeck = 0;
						service.setCheck(0, good._ID);
					}
					
					adapter.notifyDataSetChanged();
				}
				doCount();
			}
		});
		
	}

	/**
	 * Recomputes the total from scratch. For example, ticked rows of 2 × 3.50 and 1 × 10.00 give
	 * 17.0, and with no ticked rows the label shows 0.0.
	 */
	public void doCount() {
		countPrice = 0;
		for (int i = 0; i < goods.size(); i++) {
			GoodsSQL good = goods.get(i);
			if(good.ischeck==1){
				countPrice = countPrice + good.price * good.number;
			}
		}
		countPrice = StringUtils.getDecimal(countPrice, 2);
		shopcar_count.setText("合计:" + countPrice);
	}

	private void getData() {
		new AsyncExecutor() {
			@Override
			public void doForegroundTask(Message status) {
				// adapter is created only on success. Until then the buy button and the select-all
				// listener do nothing.
				if (status.what == OK) {
					adapter = new ShopCarAdapter(ShopingCarActivity.this, goods);
					listView.setAdapter(adapter);
					shopcar_count.setText("合计:" + countPrice);
				} else {
					NewDataToast.makeText(ShopingCarActivity.this,"购物车还没有商品..")
							.show();
				}
			}

			@Override
			public Message doBackgroundTask() {
				AppContext app = (AppContext) AppContext.getInstance();
				Message msg = new Message();
				msg.what = FAIL;
				DatabaseService service = new DatabaseService(ShopingCarActivity.this);
				// A null cursor or a bean-mapping exception leaves msg at FAIL. The foreground
				// callback then shows the empty-cart toast and creates no adapter.
				Cursor cursor = service.getData(app.user.regUserId);
				if (cursor != null) {
					try {
						goods = BeanUtils.cursor2BeanList(cursor, GoodsSQL.class);
						cursor.close();
						if (goods != null) {
							// The adapter heads each run of one shop's goods: keep a shop's goods together.
							Collections.sort(goods, new Comparator<GoodsSQL>() {
								@Override
								public int compare(GoodsSQL a, GoodsSQL b) {
									return a.shopid.compareTo(b.shopid);
								}
							});
							// The starting total uses the same rule as doCount but runs off the UI
							// thread. It adds onto countPrice, which is 0.0 on the first load.
							for (int i = 0; i < goods.size(); i++) {
								GoodsSQL good = goods.get(i);
								if(good.ischeck==1){
									countPrice = countPrice + good.price * good.number;
								}
							}
							countPrice = StringUtils.getDecimal(countPrice, 2);
							msg.what = OK;
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				}
				return msg;
			}
		}.execute();
	}

}
