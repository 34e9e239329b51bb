/*
 * Shows a paged list of property notices for the user's cell, with an advertisement carousel above
 * it as a list header. initData inflates the header and shows any slides cached under
 * "slideCache"/"infor" right away, then starts the advertisement fetch and the first-page fetch.
 * Each network call runs on an AsyncExecutor: doBackgroundTask calls RegisterService and stores
 * the result in a field, and doForegroundTask reads that field and updates the views.
 * Pull-to-refresh re-reads page 1 and replaces the list only when its first pushId differs;
 * load-more fetches page + 1 and appends it. The refresh, load-more and item-click handlers all
 * read infor and listViewAdapter, which are set only by a successful first load in getDATA.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.adapter.InformListViewAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.dlife.bean.Inform;
import com.belvirix.dlife.net.RegisterService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.cache.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;

import java.util.ArrayList;

public class InformActivity extends ZDevActivity{
	@BindID(id=R.id.head_return)
	private Button head_retrun;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.activity_list)
	private ZDevListView inform_listView;
	@BindID(id=R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	/**
	 * infor is the list currently shown; pullRefreshinfor and tempinfor receive the refresh and
	 * load-more results in the background step and are read in the foreground step.
	 */
	private Inform infor,pullRefreshinfor,tempinfor;
	private InformListViewAdapter listViewAdapter=null;
	/**
	 * Reset to 1 on a successful refresh and raised only after a full load-more page, so the next
	 * load-more request always asks for page + 1.
	 */
	private int page=1;//代表当前页加载的是第几页
	private LinearLayout contentView;

	private ViewFlow main_viewflow;// 轮播图
	private CircleFlowIndicator main_viewflowindic;// 轮播图下方的点
	private ArrayList<Advertisement.Data> advertisementList;
	private Advertisement advertisement_data;
	/**
	 * Passed with the user's cellId as the second argument of getAdvertisementList to pick which
	 * advertisement set is returned.
	 */
	private String mianAdvertisement = "1141856653531200";
	private ActivitiesImgFlowAdapter adapters=null;
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_inform;
	}
	@Override
	public void initData() {
		head_title.setText("物业通知");
		progressDialog=DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载").create();

		// 获取轮播图以及按钮
		contentView = (LinearLayout) ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.community_listhead, null);
		// The shared header layout has a radio group that this screen hides; only the carousel and
		// its indicator are used.
		RadioGroup radio_btn = (RadioGroup) contentView.findViewById(R.id.radio_btn);
		radio_btn.setVisibility(View.GONE);

		main_viewflow = (ViewFlow) contentView.findViewById(R.id.main_viewflow);
		main_viewflowindic = (CircleFlowIndicator) contentView.findViewById(R.id.main_viewflowindic);
		
		// The header takes list position 0, which is why the item-click handler subtracts one from
		// the position.
		inform_listView.addHeaderView(contentView);

		// Cached slides are shown first so the carousel is filled while LoadAdvertisement runs; a
		// missing or empty cache leaves it blank until that request returns.
		advertisement_data = (Advertisement) ZDevCaches.get(this, "slideCache")
				.getObject("infor");
		if (advertisement_data != null
				&& advertisement_data.data.size() > 0) {
			advertisementList = advertisement_data.data;
			doSlide();
		}

		LoadAdvertisement();

		getDATA();
	}
	
	
	private void LoadAdvertisement() {
		new AsyncExecutor() {
			@Override
			public void doForegroundTask(Message status) {
				// Only a "0000" state with at least one slide replaces the cache and rebuilds the
				// carousel. After a network error advertisement_data still holds the cached value,
				// so that value passes the same check.
				if (advertisement_data != null
						&& advertisement_data.header.state.equals("0000")
						&& advertisement_data.data.size() > 0) {
					ZDevCaches cache = ZDevCaches.get(InformActivity.this,
							"slideCache");
					// Removing before putting makes the entry hold only the newest result; close
					// is called after the write.
					cache.remove("infor");// 首先清空缓存
					cache.put("infor", advertisement_data);// 再重新加入
					cache.close();
					advertisementList = advertisement_data.data;
					doSlide();
				}
			}

			@Override
			public Message doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					RegisterService registerService = new RegisterService();

					advertisement_data = registerService.getAdvertisementList(appContext.userHouse.cellId,mianAdvertisement);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}

				return new Message();
			}

		}.execute();
	}
	
	/**
	 * Builds a new adapter on every call, so it works both for cached slides and for fresh ones.
	 * The side buffer and the indicator count both use the slide count, and the indicator also
	 * gets the screen width in pixels.
	 */
	private void doSlide() {
		adapters = new ActivitiesImgFlowAdapter(this, advertisementList);
		main_viewflow.setAdapter(adapters);
		main_viewflow.setmSideBuffer(advertisementList.size()); // 设置要切换的图片数量

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels,
				advertisementList.size()); // 设置轮播图标

		main_viewflow.setFlowIndicator(main_viewflowindic);
		// Slides change every 5000 ms; with a single slide the auto-flow timer is never started.
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		if (advertisementList.size() > 1) {
			main_viewflow.startAutoFlowTimer();
		}
	}
	
	
	/**
	 * 获取数据
	 */
	private void getDATA() {
		// The dialog is dismissed at the start of the foreground step, whatever the request
		// returned.
		progressDialog.show();
		new AsyncExecutor() {
			@Override
			public void doForegroundTask(Message status) {
				progressDialog.dismiss();
				// The adapter is created only once. A first page with fewer than 20 items is also
				// the last page, so load-more is closed at once; for example 12 notices leads to
				// finishedLoad("已显示全部").
				if(infor!=null&&infor.header.state.equals("0000")&&infor.data.resultsList.size()>0){
					if(listViewAdapter==null){
						listViewAdapter = new InformListViewAdapter(InformActivity.this, infor.data.resultsList);
						inform_listView.setAdapter(listViewAdapter);
						pullRefreshView.setVisibility(View.VISIBLE);
						if (infor.data.resultsList.size() < 20) {
							inform_listView.finishedLoad("已显示全部");
						}
					}
				}else{
					// Reached on a network error (infor stays null), a non-"0000" state or an
					// empty list.
					NewDataToast.makeErrorText(InformActivity.this,"没有找到通知").show();
				}
				
			}

			@Override
			public Message doBackgroundTask() {
				Message msg = new Message();
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					RegisterService registerService = new RegisterService();
					// Page size 20, page 1; the same size is used by refresh and load-more and by
					// the "< 20" end checks.
					infor = registerService.getInformList(20, 1, appContext.userHouse.cellId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return msg;
			}
		}.execute();
	}
	
	@Override
	public void initViewListener() {
		head_retrun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 下拉刷新
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				// 请求更新数据
				new AsyncExecutor() {
					@Override
					public void doForegroundTask(Message status) {
						// The refresh spinner is stopped first, so it ends even when the result is
						// null or has an error state.
						pullRefreshView.finishRefresh();
						if(pullRefreshinfor!=null&&pullRefreshinfor.header.state.equals("0000")){
							if(pullRefreshinfor.data.resultsList.size()>0){
								// Equal first pushIds mean nothing new ("暂无更新"). Otherwise the
								// fresh first page replaces the whole list and page returns to 1.
								// Load-more is re-enabled only if that page is full.
								if(!(pullRefreshinfor.data.resultsList.get(0).pushId.equals(infor.data.resultsList.get(0).pushId)))
								{
									infor = pullRefreshinfor;
									page = 1;
									listViewAdapter.resultsList = pullRefreshinfor.data.resultsList;
									listViewAdapter.notifyDataSetChanged();
									if (infor.data.resultsList.size() < 20) {
										inform_listView.finishedLoad("已显示全部");
									} else {
										inform_listView.continueListener();
									}
									NewDataToast.makeText(InformActivity.this, "刷新成功").show();
								}else{
									NewDataToast.makeText(InformActivity.this,  "暂无更新").show();
								}
								
							}
						}
					}
					@Override
					public Message doBackgroundTask() {
						try {
							AppContext appContext = (AppContext) AppContext.getInstance();
							RegisterService registerService = new RegisterService();
							pullRefreshinfor = registerService.getInformList(20, 1, appContext.userHouse.cellId);
						} catch (NetConnectErrorException e) {
							// Cleared so that a result from an earlier refresh is not shown again
							// after a failed request.
							pullRefreshinfor = null;
							e.showErrorToast();
						}
						return new Message();
					}
				}.execute();

			}
		});
		
		inform_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Footer and header rows are skipped. Position 1 maps to resultsList index 0
				// because the header holds position 0.
				if(view!=inform_listView.footerView && view!=contentView){
				Intent intent =new Intent(InformActivity.this, OnlineBuyActivity.class);	
				intent.putExtra("head_name", "物业通知");
				// Opens the detail page in OnlineBuyActivity, passing the screen title and a
				// detail URL built from the clicked notice's pushId.
				intent.putExtra("url","http://203.0.113.10/qujing_api/app/pushDetail.htm?pushId="+infor.data.resultsList.get(position-1).pushId);
				startActivity(intent);
				}
			}
		});
		
		inform_listView.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			@Override
			public void doLoadMoreData(ZDevListView listView) {
				new AsyncExecutor() {
					@Override
					public void doForegroundTask(Message status) {
						if(tempinfor!=null&&tempinfor.header.state.equals("0000")){
							if(tempinfor.data.resultsList.size()>0){
								// New items are appended to infor's own list, and the adapter is
								// pointed at that same list before the redraw.
								infor.data.resultsList.addAll(tempinfor.data.resultsList);
								listViewAdapter.resultsList=infor.data.resultsList;
								listViewAdapter.notifyDataSetChanged();
							
							// A short page ends paging. A full page advances page, so the next
							// request moves one page further; for example, page 1 requests page 2,
							// gets 20 items, page becomes 2 and the next request asks for page 3.
							if(tempinfor.data.resultsList.size()<20){
								inform_listView.finishedLoad("已显示全部");
							}else{
								page++;
								inform_listView.continueListener();
							}
							}
						}
					}

					@Override
					public Message doBackgroundTask() {
						try {
							AppContext appContext = (AppContext) AppContext.getInstance();
							RegisterService registerService = new RegisterService();
							// 加载当前页的下一页
							tempinfor = registerService.getInformList(20,page + 1,appContext.userHouse.cellId);
						} catch (NetConnectErrorException e) {
							tempinfor = null;
							e.showErrorToast();
						}
						return new Message();
					}
				}.execute();	
			}
		});
		
		
		
	}
	
/**
 * Asks for confirmation before calling. "拨打" starts ACTION_CALL with a tel: URI, which Android
 * allows only with the CALL_PHONE permission. "取消" has no listener and only closes the dialog.
 */
public void showPhoneDialog( final String phoneNumber){
	DialogBuildUtils.with().createHintDialog(this)
	.setTitle("提示:").setMessage("是否拨打: "+phoneNumber)
	.setLeftButton("拨打", new View.OnClickListener() {
		
	@Override
	public void onClick(View v) {
		Intent intent= new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
		}
	}).setRigthButton("取消", null).create().show();
}
	
}
