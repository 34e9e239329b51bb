/*
 * Shows one page of sale goods for a category or a shop in a grid. initData reads the intent
 * extras, sets the title and calls getData, which sends a signed GET request with paging and
 * filter parameters. The success callback parses the JSON into boutiqueGoods, and both the grid
 * adapter and the item click handler read that field, so a tapped cell opens the detail screen for
 * the commodity at the same position. A progress dialog is shown before the request and dismissed
 * on both success and failure.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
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
public class BoutiqueGoodsActivity extends ZDevActivity {

	/**
	 * Sent as countPerPages; it is kept as a string because it goes straight into setValue.
	 */
	private String pageCount = "" + BLConstant.countPerPages;
	/**
	 * Sent as pageNumbers; nothing in this class changes it, so only page 1 is requested.
	 */
	private int currentPage = 1;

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
	 * The same id is sent as shopId when isShop is true and as classId otherwise.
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
		// Registers this screen in the app-wide activities list held by AppContext.
		appContext.activities.add(this);

		// getExtras() must be non-null, so launching without extras throws here before anything
		// loads.
		classId = getIntent().getExtras().getString("classId");
		String title = getIntent().getExtras().getString("title");
		// Defaults to false, so a missing extra makes the query filter by category.
		isShop = getIntent().getBooleanExtra("isShop", false);

		head_title.setText(title);
		getData();
	}

	private void getData() {
		progressDialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载").create();
		progressDialog.show();

		ZHttpGetRequest get = ZRequestCreator.creatorGet(this,
				"http://203.0.113.10/qujing_api/commodity/findSaleCommodityByPage.htm");
		get.setValue("pageNumbers", currentPage + "");
		get.setValue("stateId", "0");
		// Exactly one of shopId or classId is sent, never both.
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
				// Dismissed first so that every branch below ends with the dialog closed.
				progressDialog.dismiss();
				// Empty or non-JSON bodies skip parsing and show the failure toast.
				if (StringUtils.isNoEmptyAndIsJson(response)) {
					boutiqueGoods = BeanUtils.json2Bean(response,
							BoutiqueGoods.class);
					if (boutiqueGoods != null) {
						// Only a header state of "0000" leads to the list; any other state shows
						// the server's header.msg instead.
						if ("0000".equals(boutiqueGoods.header.state)) {
							// A total of 0 shows the empty notice and leaves whatever the grid
							// already shows.
							if (boutiqueGoods.data.totalRecord == 0) {
								NewDataToast.makeText(
										BoutiqueGoodsActivity.this, "当前还没有记录")
										.show();
							} else {
								// The first successful load creates and binds the adapter; later
								// loads swap its goodlist and notify, so the grid keeps one
								// adapter instance.
								if (adapter == null) {
									adapter = new BoutiqueGoodsGridAdapter(
											BoutiqueGoodsActivity.this,
											boutiqueGoods.data.resultsList);
									alliance_gridView.setAdapter(adapter);
								} else {
									adapter.goodlist = boutiqueGoods.data.resultsList;
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							NewDataToast.makeText(BoutiqueGoodsActivity.this,
									boutiqueGoods.header.msg).show();
						}
					} else {
						NewDataToast.makeText(BoutiqueGoodsActivity.this,
								"加载失败").show();
					}
				} else {
					NewDataToast.makeText(BoutiqueGoodsActivity.this, "加载失败")
							.show();
				}

			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(BoutiqueGoodsActivity.this, "加载失败")
						.show();
			}
		});
	}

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

				Intent intent = new Intent(BoutiqueGoodsActivity.this,
						BoutiqueGoodsDetailActivity.class);
				// position indexes boutiqueGoods.data.resultsList, the same list handed to the
				// adapter, so the tapped cell maps to its own commodityId.
				intent.putExtra("commodityId", boutiqueGoods.data.resultsList
						.get(position).commodityId);
				BoutiqueGoodsActivity.this.startActivity(intent);
			}
		});
	}
}
