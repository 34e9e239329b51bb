/*
 * Shows the goods handed over in the intent, pre-fills the recipient's name, phone and address
 * from the shared AppContext user and house, and displays the total of the checked items. Pressing
 * the buy button copies the edited fields into an OderSubmitVO and groups the checked goods by
 * shop id into OrderShopVO entries. It then serializes the result to JSON and posts it through
 * doOrder. A "0000" response state opens OrderListActivity; anything else shows an error toast.
 * The goods field feeds both the total and the submission, and each of them includes only items
 * whose ischeck is 1.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.dlife.adapter.OrderShopAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.GoodsSQL;
import com.belvirix.dlife.bean.OderSubmitVO;
import com.belvirix.dlife.bean.OrderCommodityVO;
import com.belvirix.dlife.bean.OrderShopVO;
import com.belvirix.dlife.bean.ResponseStatus;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderConfirmationActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.shop_list)
	private ListView shop_list;
	@BindID(id = R.id.user_name)
	private EditText user_name;
	@BindID(id = R.id.user_phone)
	private EditText user_phone;
	@BindID(id = R.id.user_address)
	private EditText user_address;
	@BindID(id = R.id.remark_edit)
	private EditText remark_edit;
	@BindID(id = R.id.price_tv)
	private TextView price_tv;
	@BindID(id = R.id.return_main)
	private Button return_main;
	@BindID(id = R.id.ok_buy_btn)
	private Button ok_buy_btn;
	
	private OrderShopAdapter adapter;
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_order;
	}

	private ArrayList<GoodsSQL> goods;
	private double countPrice;
	@Override
	public void initData() {

		head_title.setText("确认订单");
		// The goods extra is cast to an ArrayList of GoodsSQL. When it is absent, the activity
		// finishes below, after the profile fields have already been filled.
		goods = (ArrayList<GoodsSQL>) getIntent().getSerializableExtra("goods");
		AppContext appContext = (AppContext) AppContext.getInstance();
		// Adds this activity to AppContext's shared activities list, on the same object whose
		// finshActivity the return-to-main button calls.
		appContext.activities.add(this);
		
		user_name.setText(appContext.user.regUserName);
		user_phone.setText(appContext.user.mobileNo);
		// Joins the cell, region, building and number names in that order, with no separators
		// between them.
		user_address.setText(new StringBuilder().append(appContext.userHouse.cellName).append(appContext.userHouse.regionName).append(appContext.userHouse.buildingName).append(appContext.userHouse.numberName).toString());
		if(goods == null){
			finish();
			return;
		}
		// doCount iterates goods, so it must run after the null check above.
		doCount();
		
		adapter = new OrderShopAdapter(this, goods);
		shop_list.setAdapter(adapter);
	}
	
	/**
	 * Sums price times number over checked goods only, then rounds the sum to 2 places with
	 * StringUtils.getDecimal and shows it in price_tv. For example, checked items 12.5 × 2 and
	 * 4.25 × 4 give 25 + 17 = 42.0; unchecked items add nothing.
	 */
	public void doCount(){
		// Resets the total so that a repeated call recomputes it instead of adding to the old
		// value.
		countPrice = 0;
		for (int i = 0; i < goods.size(); i++) {
			GoodsSQL goodSql = goods.get(i);
			if(goodSql.ischeck==1){
				countPrice = countPrice+ (goodSql.price*goodSql.number);
			}
		}
		countPrice = StringUtils.getDecimal(countPrice, 2);
		price_tv.setText("合计:"+countPrice);
	}

	@Override
	public void initViewListener() {
		return_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext appContext = (AppContext) AppContext.getInstance();
				appContext.finshActivity();
			}
		});
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderConfirmationActivity.this.finish();

			}
		});
		
		ok_buy_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppContext appContext = (AppContext) AppContext.getInstance();

				OderSubmitVO oderSubmit = new OderSubmitVO();
				// The recipient fields are read from the editable views, so edits made by the user
				// replace the pre-filled profile values.
				oderSubmit.phone = user_phone.getText().toString();
				oderSubmit.receivingAddress = user_address.getText().toString();
				oderSubmit.receivingUserName = user_name.getText().toString();
				oderSubmit.regUserId = appContext.user.regUserId;
				String remark = remark_edit.getText().toString();
				// The remark is assigned only when non-empty; otherwise the field keeps its
				// default value.
				if(!StringUtils.isEmpty(remark)){
					oderSubmit.remark = remark;
				}
				oderSubmit.shopList = new ArrayList<OrderShopVO>();
				
				// 按店铺归组商品
				HashMap<String, OrderShopVO> vos  = new HashMap<String, OrderShopVO>();
				
				// Groups the goods by shop id. The first checked item of a shop creates its
				// OrderShopVO, and later items of that shop append to the same commodityList. For
				// example, checked items A (shop 1), B (shop 2) and C (shop 1) yield shop 1 with
				// [A, C] and shop 2 with [B].
				for (int i = 0; i < goods.size(); i++) {
					GoodsSQL good = goods.get(i);
					// Skipping unchecked items keeps the submitted goods consistent with the total
					// shown by doCount.
					if(good.ischeck!=1){
						continue;
					}
					OrderShopVO shopVO ;
					if(vos.containsKey(good.shopid)){
						shopVO = vos.get(good.shopid);
					}else{
						shopVO = new OrderShopVO();
						shopVO.shopId = good.shopid;
						shopVO.commodityList = new ArrayList<OrderCommodityVO>();
						vos.put(good.shopid, shopVO);
					}
					OrderCommodityVO vo = new OrderCommodityVO();
					vo.commodityId = good.commodityid;
					vo.num = good.number;
					vo.skuName = good.properyStr;
					vos.put(good.shopid, shopVO);
					shopVO.commodityList.add(vo);
				}
				
				// HashMap iteration order is unspecified, so shops can appear in shopList in any
				// order. Items within one shop keep the order they had in goods.
				Iterator<Map.Entry<String,OrderShopVO>>  iterator = vos.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, OrderShopVO> entry = iterator
							.next();
					oderSubmit.shopList.add(entry.getValue());
				}
				
				String orderJson = BeanUtils.bean2Json(oderSubmit);
				doOrder(orderJson);
			}
		});
		
	}

	/**
	 * Shows a progress dialog, then posts the order JSON together with the access id and a request
	 * signature. Both callbacks dismiss the dialog before reacting.
	 */
	private void doOrder(String orderJson) {
		progressDialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("请稍后").create();
		progressDialog.show();
		
		ZHttpPostRequest post = ZRequestCreator.creatorPost(this,
				"http://203.0.113.10/qujing_api/order/orderSubmit.htm");
		post.setPostValue("accessId", "YOUR_ACCESS_ID");
		post.setPostValue("orderJson", orderJson);
		post.setSign("YOUR_SIGN_KEY");
		post.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				ResponseStatus repStatus = BeanUtils.json2Bean(response, ResponseStatus.class);

				// Success requires a parsed response whose header state equals "0000". A null
				// parse or any other state falls through to the error toast, and this screen stays
				// open in every case.
				if (repStatus != null && "0000".equals(repStatus.header.state)) {
					Intent intent = new Intent(OrderConfirmationActivity.this, OrderListActivity.class);
					startActivity(intent);
				} else {
					NewDataToast.makeErrorText(OrderConfirmationActivity.this, "下单失败").show();
				}
			}
			
			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(OrderConfirmationActivity.this, "下单失败").show();
			}
		});
	}

}
