/*
 * Lists goods for a category or a shop in a grid, with the same flow as BoutiqueGoodsActivity but
 * a different query endpoint and logging of the raw response. initData reads the extras and calls
 * getData, whose callback parses the reply into boutiqueGoods. The adapter and the item click
 * handler both read that field, so positions in the grid match positions in resultsList. The
 * progress dialog opened before the request is closed on both success and failure.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belvirix.dlife.adapter.BoutiqueGoodsGridAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BoutiqueGoods;
import com.belvirix.dlife.net.BLConstant;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

/**
 * 精品商品列表【活动】
 * 
 */
public class BoutiqueGoodsActivityTwo extends ZDevActivity {

	/**
	 * Sent as countPerPages; stored as a string because setValue takes it directly.
	 */
	private String pageCount = "" + BLConstant.countPerPages; // 页面显示记录数
	/**
	 * Never advanced, so every request fetches page 1.
	 */
	private int currentPage = 1; // 页码从1开始

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.alliance_gridView)
	private GridView alliance_gridView;

	private BoutiqueGoodsGridAdapter adapter;

	private BoutiqueGoods boutiqueGoods;
	private Dialog progressDialog;

	/**
	 * Sent under the shopId key when isShop is true, otherwise under classId.
	 */
	private String classId; // 分类或商家编号
	private boolean isShop = false; // 是否商家

	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegoods;
	}

	@Override
	public void initData() {
		AppContext appContext = (AppContext) AppContext.getInstance();
		// Adds this screen to the app-wide activities list kept by AppContext.
		appContext.activities.add(this);

		// Throws if the intent carries no extras, since getExtras() is dereferenced directly.
		classId = getIntent().getExtras().getString("classId");
		String title = getIntent().getExtras().getString("title");
		// A missing isShop extra falls back to false, so the request filters by classId.
		isShop = getIntent().getBooleanExtra("isShop", false);

		head_title.setText(title);
		getData();
	}

	private void getData() {
		progressDialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载").create();
		progressDialog.show();

		ZHttpGetRequest get = ZRequestCreator.creatorGet(this,
				"http://203.0.113.10/qujing_api/commodity/findCommodityByPage.htm");
		get.setValue("pageNumbers", currentPage + "");
		get.setValue("stateId", "0");
		// Only one of the two filter keys is set per request.
		if (isShop) {
			get.setValue("shopId", classId);
		} else {
			get.setValue("classId", classId);
		}
		get.setValue("countPerPages", pageCount);
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// Logs the raw body with "!!" appended at info level under the tag "TAG" before
				// any parsing.
				Log.i("TAG", response + "!!");
				// Closing the dialog up front means no branch below has to close it.
				progressDialog.dismiss();
				// Empty or non-JSON replies go straight to the failure toast without parsing.
				if (StringUtils.isNoEmptyAndIsJson(response)) {
					boutiqueGoods = BeanUtils.json2Bean(response,
							BoutiqueGoods.class);
					if (boutiqueGoods != null) {
						// Anything other than header state "0000" shows the server's header.msg.
						if ("0000".equals(boutiqueGoods.header.state)) {
							// With zero records only a notice is shown; the grid keeps its
							// previous content.
							if (boutiqueGoods.data.totalRecord == 0) {
								NewDataToast.makeText(
										BoutiqueGoodsActivityTwo.this, "当前还没有记录")
										.show();
							} else {
								// The adapter is created once; later replies replace goodlist and
								// call notifyDataSetChanged rather than rebinding.
								if (adapter == null) {
									adapter = new BoutiqueGoodsGridAdapter(
											BoutiqueGoodsActivityTwo.this,
											boutiqueGoods.data.resultsList);
									alliance_gridView.setAdapter(adapter);
								} else {
									adapter.goodlist = boutiqueGoods.data.resultsList;
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							NewDataToast.makeText(
									BoutiqueGoodsActivityTwo.this,
									boutiqueGoods.header.msg).show();
						}
					} else {
						NewDataToast.makeText(BoutiqueGoodsActivityTwo.this,
								"加载失败").show();
					}
				} else {
					NewDataToast.makeText(BoutiqueGoodsActivityTwo.this, "加载失败")
							.show();
				}

			}

			@Override
			public void onFailure() {
				// Network failure closes the dialog and shows an error toast; boutiqueGoods keeps
				// its previous value.
				progressDialog.dismiss();
				NewDataToast
						.makeErrorText(BoutiqueGoodsActivityTwo.this, "加载失败")
						.show();
			}
		});
	}

	/**
	 * 监听事件
	 */
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(BoutiqueGoodsActivityTwo.this,
						BoutiqueGoodsDetailActivity.class);
				// The click position is looked up in the same resultsList the adapter displays, so
				// it yields the tapped item's commodityId.
				intent.putExtra("commodityId", boutiqueGoods.data.resultsList
						.get(position).commodityId);
				BoutiqueGoodsActivityTwo.this.startActivity(intent);
			}
		});

	}
}
