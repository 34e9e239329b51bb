/*
 * Lists shops of one type near the user, 20 per page, with load-more paging and pull-to-refresh.
 * initData reads the type id and title, then starts a Baidu location request. The first non-null
 * fix stops the client, stores the coordinates and sends a message to the handler, which calls
 * getData. Each load runs AsyncExecutor with a doBackgroundTask that calls BBKPropertyService and
 * a doForegroundTask that updates the list. These share pageNumbers, convenienceList, adapter and
 * the coordinates. Tapping a shop opens OnlineBuyActivity with that shop's detail URL and
 * coordinates.
 */
package com.belvirix.dlife.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.belvirix.dlife.adapter.ConvenienceDetailListViewAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BBKConvenienceDetail;
import com.belvirix.dlife.net.BBKPropertyService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;

public class ConvenienceDetailActivity extends ZDevActivity {
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.convenien_list)
	private ZDevListView convenien_list;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;	
	/**
	 * From the "shopTypeId" extra; sent with every page request.
	 */
	private String shopTypeId;//商店类型ID
	/**
	 * Page size; a returned page with fewer rows than this is treated as the last one.
	 */
	private int countPerPages = 20;// 每页显示数量
	/**
	 * 1-based page index, incremented before each load-more request and set back to 1 by
	 * pull-to-refresh.
	 */
	private int pageNumbers = 1;// 页码
	/**
	 * Holds every row shown: load more appends to its resultsList and a non-empty refresh replaces
	 * it.
	 */
	private BBKConvenienceDetail convenienceList;
	// 当前位置
	private MyLocationListenner locationListener;
	private LocationClient mLocClient;
	/**
	 * Stays null until the first non-empty page; load more calls notifyDataSetChanged on it.
	 */
	private ConvenienceDetailListViewAdapter adapter = null;
	/**
	 * Both coordinates are 0 until the first location fix and are sent with every page request.
	 */
	protected double longitude;
	protected double latitude;
	@Override
	public int initLayoutView() {
		return R.layout.activity_conveniencedetail;
	}
	// 定位完成后加载数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			getData();
		};
	};
	@Override
	public void initData() {
		shopTypeId = getIntent().getStringExtra("shopTypeId");
		head_title.setText(getIntent().getStringExtra("shopTypeName"));
		//首先进行定位
		doLocation();
	}

	private void getData() {
		// 加载对话框
		final Dialog dialog = DialogBuildUtils.with()
				.createProgressDialog(ConvenienceDetailActivity.this)
				.setMessage("正在加载...").create();
		dialog.show();
		new AsyncExecutor() {
			// Reads convenienceList, which doBackgroundTask assigns; on failure it shows the
			// no-data toast.
			public void doForegroundTask(Message status) {
				dialog.dismiss();
				if (convenienceList != null && convenienceList.header.state.equals("0000")) {
					if(convenienceList.data.resultsList.size() > 0){
						// The adapter is built only once here; later full replacements happen only
						// in the refresh handler.
						if (adapter == null) {
							adapter = new ConvenienceDetailListViewAdapter(
									ConvenienceDetailActivity.this,
									convenienceList.data.resultsList);
							convenien_list.setAdapter(adapter);
							// E.g. a first page of 7 rows is less than 20, so load more is
							// switched off with "已显示全部".
							if (convenienceList.data.resultsList.size() < countPerPages) {
								convenien_list.finishedLoad("已显示全部");
							}
						}
					}else{
						NewDataToast.makeText(ConvenienceDetailActivity.this,
								"暂时还没有数据").show();
					}
					
				} else {
					NewDataToast.makeText(ConvenienceDetailActivity.this,
							"暂时还没有数据").show();
				}

			}

			public Message doBackgroundTask() {
				try {
					BBKPropertyService convenienService = new BBKPropertyService();
					convenienceList = convenienService.getConvenienceDetail(
							countPerPages, pageNumbers, shopTypeId,longitude,latitude);
				} catch (NetConnectErrorException e) {
					// On a network error convenienceList keeps its earlier value, null on the
					// first load, so the foreground step shows the no-data toast. The returned
					// Message carries nothing.
					e.showErrorToast();
				}

				return new Message();
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		//返回
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 加载更多
		convenien_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {

			@Override
			public void doLoadMoreData(final ZDevListView listView) {
				pageNumbers++;
				new AsyncExecutor() {
					// A separate field, so a failed or empty page never overwrites the rows
					// already shown.
					private BBKConvenienceDetail convenienceList_temp;
					public void doForegroundTask(Message status) {
						if (convenienceList_temp != null && convenienceList_temp.header.state.equals("0000")) {
							if(convenienceList_temp.data.resultsList.size() > 0){
								// Appends to the list the adapter was built with, then notifies
								// the adapter so the new rows appear.
								convenienceList.data.resultsList.addAll(convenienceList_temp.data.resultsList);
								adapter.notifyDataSetChanged();
								// A full page of 20 re-arms load more with continueListener; e.g.
								// 5 rows marks the end.
								if (convenienceList_temp.data.resultsList.size() < countPerPages) {
									convenien_list.finishedLoad("已显示全部");
								} else {
									convenien_list.continueListener();
								}
							}else{
								// An empty page, a parse failure or a non-"0000" state also ends
								// paging.
								convenien_list.finishedLoad("已显示全部");
							}
						} else {
							convenien_list.finishedLoad("已显示全部");
						}
					}

					public Message doBackgroundTask() {
						try {
							BBKPropertyService convenienService = new BBKPropertyService();
							convenienceList_temp = convenienService.getConvenienceDetail(
									countPerPages, pageNumbers, shopTypeId,longitude,latitude);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return new Message();
					}
				}.execute();
				
			}
		});
		//选择商店
		convenien_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against positions beyond the data list before indexing it.
				if (position < convenienceList.data.resultsList
						.size()) {
					BBKConvenienceDetail.ResultsList result = convenienceList
							.data.resultsList.get(position);
					Intent intent = new Intent(
							ConvenienceDetailActivity.this,
							OnlineBuyActivity.class);
					intent.putExtra("head_name", result.shopName);
					// The detail page URL carries the shop's id as the shopId query parameter.
					intent.putExtra("url", "http://203.0.113.1/qujing_api/app/shopDetail.htm?shopId="+ result.shopId);
					// These are the shop's coordinates from the result row, not the user's.
					intent.putExtra("latitude", result.latitude);
					intent.putExtra("longitude", result.longitude);
					startActivity(intent);
				}
				
			}
		});
		pullRefreshView
		.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
		public void onRefresh() {
				// 加载对话框
				final Dialog dialog = DialogBuildUtils
						.with()
						.createProgressDialog(ConvenienceDetailActivity.this)
						.setMessage("正在加载...").create();
				dialog.show();
				// Reset before the request, so the refresh always fetches the first page.
				pageNumbers = 1;
				new AsyncExecutor() {
					private BBKConvenienceDetail convenienceList_temp;
					public void doForegroundTask(Message status) {
						dialog.dismiss();
						if (convenienceList_temp != null &&convenienceList_temp.header.state.equals("0000")) {
							if(convenienceList_temp.data.resultsList.size() > 0){
									// Only a non-empty refresh swaps in the new list and a new
									// adapter; an empty or failed refresh keeps the old rows.
									convenienceList = convenienceList_temp;
									adapter = new ConvenienceDetailListViewAdapter(ConvenienceDetailActivity.this,
											convenienceList.data.resultsList);
									convenien_list.setAdapter(adapter);
									if (convenienceList.data.resultsList.size() < countPerPages) {
										convenien_list.finishedLoad("已显示全部");
									}
							}else{
								NewDataToast.makeText(ConvenienceDetailActivity.this,
										"暂时还没有数据").show();
							}
							
						} else {
							NewDataToast.makeText(ConvenienceDetailActivity.this,
									"暂时还没有数据").show();
						}
						// Called on every outcome, so the pull indicator always ends.
						pullRefreshView.finishRefresh();
					}

					public Message doBackgroundTask() {
						try {
							BBKPropertyService service = new BBKPropertyService();
							convenienceList_temp = service.getConvenienceDetail(
									countPerPages, pageNumbers, shopTypeId,longitude,latitude);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return new Message();
					}
				}.execute();
			}
		});
	}
	
	/**
	 * 定位方法
	 */
    private void doLocation() {
		// The client reports in Baidu's BD-09 latitude/longitude ("bd09ll") with GPS enabled.
		mLocClient = new LocationClient(this);
		locationListener = new MyLocationListenner();
		mLocClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开gps进行定位
		option.setCoorType("bd09ll");
		// The repeat interval in milliseconds; the listener stops the client after the first fix
		// anyway.
		option.setScanSpan(1000000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}
    
	/**
	 * 定位监听类
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the client keeps running until a real fix arrives.
			if (location == null)
				return;
			// Stopping, unregistering and nulling the client makes only the first fix start a
			// load.
			mLocClient.stop(); // 关闭定位服务
			mLocClient.unRegisterLocationListener(locationListener);
			mLocClient = null;
			LatLng loc = new LatLng(location.getLatitude(),
					location.getLongitude());
			AppContext appContext = (AppContext) AppContext.getInstance();
			// Also stores the fix app-wide in AppContext.myPosition for other screens.
			appContext.myPosition = loc;
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// The value 200 is arbitrary, since handleMessage ignores the message contents.
			handler.sendEmptyMessage(200);
		}

		/**
		 * Required by the listener interface; POI results are not used.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}		

	}
    

}
