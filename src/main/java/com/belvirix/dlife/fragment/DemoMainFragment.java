/*
 * Shows a home screen with an auto-scrolling advertisement banner and six buttons that each open
 * another screen. initData fills the banner from the "main" entry of the "slideCache" cache so it
 * appears at once, then getData asks the server for the current list. A successful, non-empty
 * reply replaces that cache entry and rebuilds the banner. Both paths write advertisementList just
 * before calling doSlide, which reads it to build the adapter, the indicator and the timer.
 */
package com.belvirix.dlife.fragment;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;

import com.belvirix.dlife.activity.BoutiqueActivity;
import com.belvirix.dlife.activity.CommunityActivitiesActivity;
import com.belvirix.dlife.activity.HousingTransactionsActivity;
import com.belvirix.dlife.activity.InformActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.activity.SelectCateActivity;
import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.cache.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

import java.util.List;

public class DemoMainFragment extends ZDevFragment {

	/**
	 * Holds the banner's current ActivitiesImgFlowAdapter; each doSlide call replaces it with a
	 * new one.
	 */
	@SuppressWarnings("rawtypes")
	private Adapter adapter;
	@BindID(id = R.id.main_viewflowindic)
    private CircleFlowIndicator main_viewflowindic;

    @BindID(id = R.id.main_viewflow)
    private ViewFlow main_viewflow;

    @BindID(id = R.id.express_btn)
    private Button express_btn;

    @BindID(id = R.id.life_fee)
    private Button life_fee;

    @BindID(id = R.id.huodong)
    private Button huodong;

    @BindID(id = R.id.tejia)
    private Button tejia;

    @BindID(id = R.id.infor)
    private Button infor;
    
    @BindID(id = R.id.tuangou)
    private Button tuangou;

    /**
     * Items the banner shows; set from either the cache or a fresh reply right before each doSlide
     * call.
     */
    private List<Advertisement.Data> advertisementList;

    /**
     * Cached reply read at start-up, used only to seed advertisementList.
     */
    private Advertisement advertisement_data;

	@Override
	public int initLayoutView() {
		return R.layout.activity_main_demo;
	}

	@Override
	public void initData() {
		// A cached copy lets the banner appear before the network answers; a missing entry or an
		// empty data list skips straight to the request.
		advertisement_data = (Advertisement) ZDevCaches.get(
				getActivity(), "slideCache").getObject("main");
		if(null != advertisement_data && null != advertisement_data.data && advertisement_data.data.size()>0) {
			advertisementList = advertisement_data.data;
			doSlide();
		}
        // Runs even on a cache hit, so a cached banner is replaced by whatever the server now
        // returns.
        getData();
	}
	
    private void getData() {
    	AppContext appContext = (AppContext) AppContext.getInstance();
    	ZHttpGetRequest request = ZRequestCreator.creatorGet(getActivity(), "http://203.0.113.10/qujing_api/ad/findAdInfoList.htm");
    	request.setValue("accessId", "YOUR_ACCESS_ID");
    	// The cellId filter is sent only when the user has a house on record; otherwise the
    	// request goes out without it.
    	if (appContext.userHouse != null)
    		request.setValue("cellId", appContext.userHouse.cellId);
    	request.setValue("typeId", "1141788149430600");
    	request.setValue("timeCon", "1");
    	request.setSign("YOUR_SIGN_KEY");
    	request.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", response);
				Advertisement advertisement = BeanUtils.json2Bean(response, Advertisement.class);
				// Only a header state of "0000" counts as success; any other state, or a reply
				// that fails to parse, leaves the banner and the cache as they were.
				if(null != advertisement && advertisement.header.state.equals("0000")){
					// An empty list is ignored, so an empty reply never wipes a banner that was
					// loaded from the cache.
					if(advertisement.data.size()>0) {
						ZDevCaches cache = ZDevCaches.get(getActivity(), "slideCache");
						// The fresh reply replaces the cached copy, so the next start-up shows it
						// immediately.
						cache.remove("main");
						cache.put("main", advertisement);
						advertisementList = advertisement.data;
						doSlide();
					}
				}
			}
			
			@Override
			public void onFailure() {
				
			}
		});
    }

    @Override
	public void initViewListener() {
    	// 物流快递
    	express_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), HousingTransactionsActivity.class));
			}
		});
    	
    	// 便民生活
    	life_fee.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(getActivity(), OnlineBuyActivity.class);
				intent.putExtra("url", "http://203.0.113.10/qujing_api/app/yellowPage.htm?accessId=YOUR_ACCESS_ID");
				intent.putExtra("head_name", "便民生活");
				startActivity(intent);
			}
		});
    	
    	// 社区活动
    	huodong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CommunityActivitiesActivity.class));
			}
		});
    	
    	// 特价精选
    	tejia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BoutiqueActivity.class));
			}
		});
    	
    	// 最新消息
    	infor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InformActivity.class));
			}
		});
    	
    	// 周边信息
    	tuangou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectCateActivity.class);
				intent.putExtra("cate", "1");
				startActivity(intent);
			}
		});
	}
    
    private void doSlide() {

		adapter = new ActivitiesImgFlowAdapter(getActivity(), advertisementList);

		main_viewflow.setAdapter(adapter);
		main_viewflow.setmSideBuffer(advertisementList.size()); //实际图片张数，slide1,slide2,slide3,slide4....

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Lays the indicator out across the full screen width in pixels, with one circle per ad.
		main_viewflowindic.setCircleCount(dm.widthPixels, advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic); //初始化指示器
		main_viewflow.setTimeSpan(5000L); //设置自动播放时间
		main_viewflow.setSelection(0);//设置初始位置
		// With a single ad the timer is not started, so a one-image banner stays still; with two
		// or more it advances every 5000 ms.
		if(advertisementList.size() > 1){
			main_viewflow.startAutoFlowTimer(); //启动自动播放
		}
	}
}
