/*
 * Shows merchant categories as a grid under an auto-scrolling ad banner, and tapping a cell opens
 * BoutiqueGoodsActivity for that category. initData first shows any banner stored under "boutique"
 * in the "slideCache" cache. It then requests fresh ads and the first page of categories; a
 * non-empty ad reply replaces the cache entry and rebuilds the banner. boutiqueGroup holds the
 * last category response, and item clicks index into it, so the grid adapter and that field must
 * come from the same response.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.adapter.BoutiqueGroupGridAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.dlife.bean.BoutiqueGroup;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.cache.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * 
 * 精品集团
 */
public class BoutiqueActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return; // 头部返回按钮
	@BindID(id = R.id.head_title)
	private TextView head_title; // 头部标题

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow; // 广告栏
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic; // 广告栏表示符
	@BindID(id = R.id.alliance_gridView)
	private GridView alliance_gridView;

	private BoutiqueGroupGridAdapter adapter;

	/**
	 * Page size, kept as a string because it is sent as a request value.
	 */
	private String pageCount = "20";// 分页，一页显示多少条信息
	/**
	 * Nothing in this class changes it, so only page 1 is ever requested.
	 */
	private int currentPage = 1;// 当前页，默认为1；

	private Dialog progressDialog;
	/**
	 * Set on every parsed response, even when its state is not "0000"; item clicks read
	 * resultsList from it.
	 */
	private BoutiqueGroup boutiqueGroup; // 精品集团json对象接受类

	private ActivitiesImgFlowAdapter adadapter = null;

	private Advertisement advertisement_data;
	private List<Advertisement.Data> advertisementList;

	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegroup;
	}

	@Override
	public void initData() {
		head_title.setText("全城商家");

		// The cached banner is shown before the network reply arrives; a null or empty cached list
		// leaves the banner untouched.
		advertisement_data = (Advertisement) ZDevCaches
				.get(this, "slideCache").getObject("boutique");
		if (advertisement_data != null && advertisement_data.data != null
				&& advertisement_data.data.size() > 0) {
			advertisementList = advertisement_data.data;
			doSlide();
		}
		getLoadAd();
		getData();

	}

	private void getLoadAd() {
		AppContext appContext = (AppContext) AppContext.getInstance();
		ZHttpGetRequest request = ZRequestCreator.creatorGet(this,
				"http://203.0.113.10/qujing_api/ad/findAdInfoList.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("cellId", appContext.userHouse.cellId);
		request.setValue("typeId", "1141857157067500");
		request.setValue("timeCon", "1");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				Advertisement  data= BeanUtils
						.json2Bean(response, Advertisement.class);
				// Only a non-empty "0000" reply replaces the cache entry and the banner, so an
				// empty or failed reply keeps the older banner. The remove and put pair keeps a
				// single "boutique" entry.
				if (data != null && data.header.state.equals("0000")&&data.data.size()>0) {
					ZDevCaches cache = ZDevCaches.get(BoutiqueActivity.this,
							"slideCache");
					cache.remove("boutique");
					cache.put("boutique", data);
					advertisementList = data.data;
					doSlide();
				}
			}

			// Ad failures are silent, and any cached banner stays on screen.
			@Override
			public void onFailure() {
			}
		});
	}

	/**
	 * Expects advertisementList to be set already. It builds a new adapter each time, so after a
	 * cache hit, the network reply rebuilds the banner with fresh data.
	 */
	private void doSlide() {
		adadapter = new ActivitiesImgFlowAdapter(BoutiqueActivity.this,
				advertisementList);
		main_viewflow.setAdapter(adadapter);
		// The buffer size and the indicator count both follow the ad count; three ads give three
		// circles across the screen width.
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels,
				advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		/* 设置循环周期和起始位置 */
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0); // 设置初始位置
		// A single ad is shown without auto-scrolling.
		if (advertisementList.size() > 1) {
			main_viewflow.startAutoFlowTimer(); // 启动自动播放
		}
	}

	/** 设置按钮的点击事件 */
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid has no header, so position indexes boutiqueGroup's resultsList
				// directly, the same list the adapter shows.
				BoutiqueGroup.Result result = boutiqueGroup.data.resultsList.get(position);
				Intent intent = new Intent(BoutiqueActivity.this,
						BoutiqueGoodsActivity.class);
				intent.putExtra("classId", result.classId);
				intent.putExtra("title", result.className);
				startActivity(intent);
			}
		});

	}

	public void onclickButton(View v) {

	}

	/** 请求联网数据 */
	private void getData() {
		// A fresh dialog is built per call, and both the success and failure paths dismiss it.
		progressDialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载").create();
		progressDialog.show();

		ZHttpGetRequest get = ZRequestCreator
				.creatorGet(this,
						"http://203.0.113.10/qujing_api/commodity/findCommodityClassByPage.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("countPerPages", pageCount);
		get.setValue("pageNumbers", currentPage + "");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				// The body is checked for JSON before parsing; a non-JSON body and a null parse
				// show the same error toast.
				if (StringUtils.isNoEmptyAndIsJson(response)) {
					boutiqueGroup = BeanUtils.json2Bean(response,
							BoutiqueGroup.class);
					if (boutiqueGroup != null) {
						if ("0000"
								.equals(boutiqueGroup.header.state)) {

							// A totalRecord of zero shows a hint and leaves any earlier grid
							// contents in place.
							if (boutiqueGroup.data.totalRecord==0) {
								NewDataToast.makeText(BoutiqueActivity.this,
										"当前还没有记录").show();
							} else {
								if (adapter == null) {
									adapter = new BoutiqueGroupGridAdapter(
											BoutiqueActivity.this,
											boutiqueGroup.data.resultsList);
									alliance_gridView.setAdapter(adapter);
								
								} else {
									// Replaces the adapter's list instead of appending to it,
									// since currentPage stays at 1.
									adapter.goodlist = boutiqueGroup.data.resultsList;
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// A state other than "0000" shows the server's own msg text.
							NewDataToast
									.makeText(BoutiqueActivity.this,
											boutiqueGroup.header.msg).show();
						}

					} else {
						NewDataToast.makeErrorText(BoutiqueActivity.this,
								"加载失败").show();
					}

				} else {
					NewDataToast.makeErrorText(BoutiqueActivity.this, "加载失败")
							.show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(BoutiqueActivity.this, "加载失败")
						.show();
			}
		});
	}
}
