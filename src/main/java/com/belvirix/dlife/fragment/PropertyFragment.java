/*
 * Property services screen: six buttons each open a service screen, and a carousel at the top is
 * filled from an advertisement request. initData starts that request; on a successful, non-empty
 * response the list is stored in advertisementList and doSlide builds the carousel from it. No
 * cache is read, so the carousel stays empty until the request succeeds or if it fails.
 * initViewListener attaches the button handlers.
 */
package com.belvirix.dlife.fragment;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belvirix.dlife.activity.CellInformationActivity;
import com.belvirix.dlife.activity.ComplaintActivity;
import com.belvirix.dlife.activity.EMSActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.activity.PayActivity;
import com.belvirix.dlife.activity.RepairActivity;
import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

import java.util.List;

public class PropertyFragment extends ZDevFragment {

	/**
	 * All six buttons are bound through the annotation from fragment_property and given handlers
	 * in initViewListener.
	 */
	@BindID(id = R.id.jiaofei)
	private Button jiaofei;
	@BindID(id = R.id.baoxiu)
	private Button baoxiu;
	@BindID(id = R.id.tousu)
	private Button tousu;
	@BindID(id = R.id.gaikuang)
	private Button gaikuang;
	@BindID(id = R.id.kuaidi)
	private Button kuaidi;
	@BindID(id = R.id.zhinan)
	private Button zhinan;
	
	/**
	 * Here the carousel and its indicator are part of the fragment's own layout, so they are bound
	 * by id instead of being found in an inflated header.
	 */
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	private ActivitiesImgFlowAdapter adadapter;
	private List<Advertisement.Data> advertisementList;
	
	
	@Override
	public int initLayoutView() {
		return R.layout.fragment_property;
	}

	@Override
	public void initData() {
		getADData();
	}

	private void getADData(){
		AppContext appContext = (AppContext) AppContext.getInstance();
		ZHttpGetRequest request = ZRequestCreator.creatorGet(getActivity(), "http://203.0.113.10/qujing_api/ad/findAdInfoList.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		// cellId is added only when the user has a house.
		if (appContext.userHouse != null)
			request.setValue("cellId", appContext.userHouse.cellId);
		// Asks for a different ad category than the home carousel; the same id appears as adID in
		// NewQujingFragment.
		request.setValue("typeId", "1143009618960400");
		request.setValue("timeCon", "1");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				Advertisement data = BeanUtils.json2Bean(result, Advertisement.class);
				// The non-empty check means doSlide always gets at least one slide here.
				if (data != null && data.header.state.equals("0000") && data.data.size()>0) {
					advertisementList = data.data;			
					doSlide();
				}
			}
			// Failures are ignored and the carousel stays empty.
			@Override
			public void onFailure() {
			}
		});
	}
	
	@Override
	public void initViewListener() {
		// Each handler starts its activity with no extras.
		jiaofei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),PayActivity.class);
				startActivity(intent);
			}
		});
		
		baoxiu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),RepairActivity.class);
				startActivity(intent);
			}
		});
		
		tousu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ComplaintActivity.class);
				startActivity(intent);
			}
		});
		
		gaikuang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),CellInformationActivity.class);
				startActivity(intent);
			}
		});
		
		kuaidi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),EMSActivity.class);
				startActivity(intent);
			}
		});
		
		zhinan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guide reuses OnlineBuyActivity with the same "url" and "head_name" extra
				// keys as the news detail screen.
				Intent intent = new Intent(getActivity(), OnlineBuyActivity.class);
				intent.putExtra("url", "http://203.0.113.10/qujing_api/app/workingManual.htm?accessId=YOUR_ACCESS_ID");
				intent.putExtra("head_name", "办事指南");
				PropertyFragment.this.startActivity(intent);
			}
		});
	}
	
	private void doSlide() {
		// A fresh adapter per call, built from advertisementList, which must be set first.
		adadapter = new ActivitiesImgFlowAdapter(getActivity(), advertisementList);
		main_viewflow.setAdapter(adadapter);
		main_viewflow.setmSideBuffer(advertisementList.size()); // 实际图片张数
		
		// 图片轮播的小圆点处理
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Dots are laid out from screen width in pixels and the slide count.
		main_viewflowindic.setCircleCount(dm.widthPixels, advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// Pages turn every 5000 ms when the timer runs.
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// The timer starts only for two or more slides.
		if (advertisementList.size() > 1) {
			// 设置自动翻屏
			main_viewflow.startAutoFlowTimer();
		}
	}
}
