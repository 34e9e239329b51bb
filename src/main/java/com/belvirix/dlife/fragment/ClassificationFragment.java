/*
 * Shows a category grid with an auto-scrolling advertisement banner above it. initData fires two
 * independent GET requests. The ad request fills advertisementList and builds the banner through
 * doSlide. The category request fills classification, which the grid adapter shows and the item
 * click handler reads by position. Both responses count as valid only when the header state is
 * "0000".
 */
package com.belvirix.dlife.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.belvirix.dlife.activity.BoutiqueGoodsActivityTwo;
import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.adapter.ClassGroupGridAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.dlife.bean.Classification;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.cache.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class ClassificationFragment extends ZDevFragment {

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@BindID(id = R.id.viewFlowFrame)
	private FrameLayout viewFlowFrame;
	private String pageCount = "20";
	private int currentPage = 1;
	private List<Advertisement.Data> advertisementList;
	@BindID(id = R.id.alliance_gridView)
	private GridView alliance_gridView;
	private ClassGroupGridAdapter adapter;

	private ActivitiesImgFlowAdapter adadapter = null;
	private Classification classification;

	private Advertisement advertisement_data;

	private Dialog progressDialog;
	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegroup2;
	}

	@Override
	public void initData() {

		getLoadAd();
		getData();
	}

	private void getLoadAd() {

		AppContext appContext = (AppContext) AppContext.getInstance();

		ZHttpGetRequest request = ZRequestCreator
				.creatorGet(
						getActivity(),
						"http://203.0.113.10/qujing_api/ad/findAdInfoList.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		// cellId is sent only when the user has a house bound; otherwise the request goes out
		// without it.
		if (appContext.userHouse != null)
			request.setValue("cellId", appContext.userHouse.cellId);
		request.setValue("typeId", "1143260585310200");
		request.setValue("timeCon", "1");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				Advertisement advertisement  = BeanUtils.json2Bean(response, Advertisement.class);
				// Only a parsed, successful, non-empty response replaces the banner; in every
				// other case any earlier banner is left as it is.
				if (advertisement!=null&&advertisement.header.state.equals("0000") && advertisement.data.size() > 0) {
					
					// The latest ad list is stored in the "slideCache" cache under "boutique",
					// replacing any earlier entry.
					ZDevCaches boutiqueCache = ZDevCaches.get(getActivity(), "slideCache");
					boutiqueCache.remove("boutique");
					
					boutiqueCache.put("boutique", advertisement);
					advertisementList = advertisement.data;
					doSlide();
				} 
			}

			// Failures are ignored, so the banner area keeps whatever it showed before.
			@Override
			public void onFailure() {
				
				
			}
		});
	}

	private void doSlide() {
		adadapter = new ActivitiesImgFlowAdapter(getActivity(),
				advertisementList);
		main_viewflow.setAdapter(adadapter);
		main_viewflow.setmSideBuffer(advertisementList.size()); // 实际图片张数

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The indicator gets the screen width in pixels and one circle per ad; for example, 3 ads
		// give 3 circles.
		main_viewflowindic.setCircleCount(dm.widthPixels,
				advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// Slides advance every 5000 ms. The auto timer starts only with two or more ads, so a
		// single ad stays still.
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0); // 设置初始位置
		if (advertisementList.size() > 1) {
			main_viewflow.startAutoFlowTimer(); // 启动自动播放
		}
	}

	@Override
	public void initViewListener() {

		alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the clicked grid position, which indexes classification.data, the same
				// list the adapter was given. The type id and name are passed on as the "classId"
				// and "title" extras.
				Classification.Data result = classification.data.get(arg2);
				 Intent intent = new Intent(getActivity(),
						 BoutiqueGoodsActivityTwo.class);
				 intent.putExtra("classId", result.shopTypeId);
				 intent.putExtra("title", result.shopTypeName);
				 startActivity(intent);
			}
		});

	}

	public void onclickButton(View v) {
	}

	private void getData() {
		// A new progress dialog is created on each call; it is dismissed in both the success and
		// the failure callback.
		progressDialog = DialogBuildUtils.with()
				.createProgressDialog(getActivity()).setMessage("正在加载")
				.create();
		progressDialog.show();
		ZHttpGetRequest get = ZRequestCreator
				.creatorGet(
						getActivity(),
						"http://203.0.113.10/qujing_api/shop/findShopTypeList.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("classType", "0");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", response);
				progressDialog.dismiss();
				// A blank or non-JSON body is reported as a load failure before any parsing.
				if (!StringUtils.isNoEmptyAndIsJson(response)) {
					NewDataToast.makeErrorText(
							getActivity(), "加载失败").show();
				} else {
					classification = BeanUtils
							.json2Bean(response, Classification.class);
					if (classification != null) {
						if ("0000".equals(classification.header.state)) {
							// The first successful response creates and attaches the adapter;
							// later ones replace its goodlist and redraw.
							if (null == adapter) {
								adapter = new ClassGroupGridAdapter(getActivity(),
										classification.data);
								alliance_gridView.setAdapter(adapter);
							} else {
								
								adapter.goodlist = classification.data;
								adapter.notifyDataSetChanged();
							}
						} else {
							// A state other than "0000" shows the server's own message instead of
							// the generic failure text.
							NewDataToast.makeText(
									getActivity(), classification.header.msg)
									.show();
						}

					} else {
						NewDataToast.makeErrorText(
								getActivity(), "加载失败").show();
					}
				}
			}
			
			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(
						getActivity(), "加载失败").show();
				
			}
		});
	}
}
