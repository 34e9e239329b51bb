/*
 * Builds the home screen: a header holding a horizontal RecyclerView and an image carousel is
 * inflated by hand and added above a multi-column grid. The carousel is filled twice when
 * possible: first from the advertisement list cached under key "main" in the "slideCache" cache,
 * then from a network request whose successful result replaces that cache entry. advertisementList
 * is the state shared between these paths, and doSlide reads it, so it must be assigned before
 * each doSlide call. getData runs after the cache read, so cached slides appear at once and are
 * rebuilt when fresh data arrives.
 */
package com.belvirix.dlife.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.adapter.ImgAdapter;
import com.belvirix.dlife.adapter.MainOprationAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.cache.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.pullwall.MultiColumnListView;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

import java.util.List;

/**
 * @Description: 首页  
 */
public class MainFragment extends ZDevFragment {

    /**
     * These header views are looked up in initData from the inflated header, because they are not
     * part of the fragment's own layout.
     */
    private RecyclerView recycler_horizontal;
    private ViewFlow main_viewflow;
    private CircleFlowIndicator main_viewflowindic;
    private ActivitiesImgFlowAdapter adapter;
    /**
     * Items shown by the carousel; replaced by the cached list or by the network result just
     * before each doSlide.
     */
    private List<Advertisement.Data> advertisementList;
    private Advertisement advertisement_data;
    
	/**
	 * The code never assigns this grid itself, so the annotation binding from fragment_main has to
	 * be done before initData uses it.
	 */
	@BindID(id = R.id.grid_view)
	private MultiColumnListView mGridView;
	
	@Override
	public int initLayoutView() {
		return R.layout.fragment_main;
	}

	@Override
	public void initData() {
		//添加头布局
		
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.main_head, null);

		recycler_horizontal=(RecyclerView) view.findViewById(R.id.recycler_horizontal);
		main_viewflow=(ViewFlow) view.findViewById(R.id.main_viewflow);
		main_viewflowindic = (CircleFlowIndicator) view.findViewById(R.id.main_viewflowindic);
		// 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 设置为水平布局
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// 设置布局管理器
		recycler_horizontal.setLayoutManager(layoutManager);
		// 设置Adapter
		recycler_horizontal.setAdapter(new MainOprationAdapter(getActivity()));
		
		//添加头布局
		mGridView.addHeaderView(view);
		// 设置adapter
		mGridView.setAdapter(new ImgAdapter(getActivity()));
	    
		// 先显示缓存中的轮播数据
		advertisement_data = (Advertisement) ZDevCaches.get(getActivity(), "slideCache").getObject("main");
		// Null object, null list and empty list are all rejected, so the cached path never builds
		// a carousel with zero slides.
		if (advertisement_data != null && advertisement_data.data !=null && advertisement_data.data.size()>0) {
			advertisementList = advertisement_data.data;
			doSlide();
		}
		
		getData();
	}

	private void  getData(){
		AppContext appContext = (AppContext) AppContext.getInstance();
		ZHttpGetRequest request = ZRequestCreator.creatorGet(getActivity(), "http://203.0.113.10/qujing_api/ad/findAdInfoList.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		// cellId is sent only when the user has a house; otherwise the request goes without that
		// parameter.
		if (appContext.userHouse != null)
			request.setValue("cellId", appContext.userHouse.cellId);
		request.setValue("typeId", "1141788149430600");
		request.setValue("timeCon", "1");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				Advertisement data = BeanUtils.json2Bean(result, Advertisement.class);
				
				// Only a parsed response whose header state is "0000" counts as success; the old
				// entry is removed before the new one is stored under the same key.
				if (data != null && data.header.state.equals("0000")) {
					//成功获取数据
					ZDevCaches caches = ZDevCaches.get(getActivity(), "slideCache");
					//移除原有的轮播数据
					caches.remove("main");
					// 生成缓存
					caches.put("main", data);
					advertisementList = data.data;
					doSlide();	
				}
			}
			// Failures are ignored, so whatever the cache put in the carousel stays visible.
			@Override
			public void onFailure() {
			}
		});	
	}
	
	@Override
	public void initViewListener() {
	}

	private void doSlide() {
		// A new adapter is built on every call, so the second call from getData fully replaces the
		// cached slides.
		adapter = new ActivitiesImgFlowAdapter(getActivity(), advertisementList);
		main_viewflow.setAdapter(adapter);
		main_viewflow.setmSideBuffer(advertisementList.size()); // 实际图片张数
		
		// 图片轮播的小圆点处理
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dot indicator is laid out from the screen width in pixels and the slide count; with
		// 3 slides it draws 3 dots.
		main_viewflowindic.setCircleCount(dm.widthPixels , advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// The carousel turns pages every 5000 ms once the timer runs.
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// With a single slide the timer is not started, so one image stays still.
		if (advertisementList.size() > 1) {
			// 设置自动翻屏
			main_viewflow.startAutoFlowTimer();
		}
	}
}
