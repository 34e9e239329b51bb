/*
 * Loads a paged list of community activities over HTTP and shows it in a list whose header holds a
 * carousel of at most three of them. initData builds the header and makes the first getData call,
 * the radio buttons change the filter and fetch again, pull-to-refresh fetches page 1, and load
 * more appends the next page. The fields communityData, pageNumbers, regUserId and joinUserId are
 * shared by all these paths: the adapter and the item click both read communityData's list, and
 * every request is built from the other three.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvirix.dlife.adapter.CommunityActivitesAdapter;
import com.belvirix.dlife.adapter.CommunityImgFlowAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.CommunityData;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityActivitiesActivity extends ZDevActivity {

	// 返回按钮
	@BindID(id = R.id.head_return)
	private Button head_return;
	// 标题
	@BindID(id = R.id.head_title)
	private TextView head_title;
	// 右侧按钮
	@BindID(id = R.id.head_service)
	private ImageButton head_service;
	// 下拉刷新view
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	//顶部check按钮
	@BindID(id = R.id.radio_new)
	private RadioButton radio_new;
	
	// 社区活动列表
	@BindID(id = R.id.activity_list)
	private ZDevListView activity_list;
	
	// 轮播最新活动
	private ViewFlow main_viewflow;
	
	/**
	 * Dots under the carousel; doSlide sets their count to the number of slides and attaches them
	 * to main_viewflow.
	 */
	private CircleFlowIndicator main_viewflowindic;
	// 每页的数量
	private String countPerPages = "20";
	// 页面指针（第几页）
	private int pageNumbers = 1;
	// param传值
	private String regUserId = null;
	/**
	 * Filter ids. radioBtnClick sets at most one of them to the current user's id, and a null or
	 * empty value is left out of every request, so the server gets no filter.
	 */
	private String joinUserId = null;
	//接受的实体数据对象
	private CommunityData communityData;
	// 加载框
	private Dialog dialog;
	// 列表头部视图
	private LinearLayout contentView;
	// 适配器
	private CommunityActivitesAdapter activitesAdapter = null;
	// 轮播活动适配器
	private CommunityImgFlowAdapter adadapter;
	// 轮播活动内容
	private List<CommunityData.ResultsList> slideActivities = new ArrayList<CommunityData.ResultsList>();
	/**
	 * Stays true until the first successful getData fills the carousel. Later filter changes and
	 * refreshes leave the carousel as it is.
	 */
	private boolean isShow = true;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_communityactivity;
	}

	@Override
	public void initData() {
		// 隐藏右侧按钮
		head_service.setVisibility(View.GONE);
		// 加载框
		dialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在加载...").create();
		//轮播活动
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent so it can be used as a list header. The carousel and its dots
		// are found inside this view, not in the activity layout.
		contentView = (LinearLayout) inflater.inflate(R.layout.community_listhead, null);
		main_viewflow  = (ViewFlow) contentView.findViewById(R.id.main_viewflow);
		main_viewflowindic = (CircleFlowIndicator) contentView.findViewById(R.id.main_viewflowindic);
		
		// The header becomes row 0 of the list, which is why the item click subtracts one from the
		// position.
		activity_list.addHeaderView(contentView);
		// 标题
		head_title.setText("社区活动");
		getData();
	}
	
	/**
	 * 按当前筛选条件加载活动列表
	 */
	private void getData() {
		// Both callbacks dismiss this dialog, so it closes on success and on failure alike.
		dialog.show();
		AppContext ctx = (AppContext) AppContext.getInstance();
		// 获取数据：社区（网络资源）
		ZHttpGetRequest request = ZRequestCreator.creatorGet(this,
				"http://203.0.113.1/qujing_api/activity/findCellActivityByPage.htm");
		// 每页的数量countPerPages 页面指针pageNumbers
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("countPerPages", countPerPages);
		request.setValue("pageNumbers", pageNumbers + "");
		// The cell id comes from the user's house. An empty id is not sent.
		if (!StringUtils.isEmpty(ctx.userHouse.cellId)) {
			request.setValue("cellId", ctx.userHouse.cellId);
		}
		if (!StringUtils.isEmpty(regUserId)) {
			request.setValue("regUserId", regUserId);
		}
		if (!StringUtils.isEmpty(joinUserId)) {
			request.setValue("joinUserId", joinUserId);
		}
		
		request.setSign("YOUR_SIGN_KEY");

		request.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				dialog.dismiss();

				CommunityData communityDataTemp = BeanUtils
						.json2Bean(response, CommunityData.class);
				// Only state "0000" counts as success. A response that can't be parsed gives null
				// and goes to the else branch, which shows a toast only when the server sent a
				// message.
				if (communityDataTemp != null && communityDataTemp.header.state.equals("0000")) {
					communityData = communityDataTemp;
					if (isShow) {
						isShow = false;
						slideActivities.clear();
						// With 10 results, the first 3 become slides. With exactly 3 or fewer, the
						// second branch copies all of them. With 0, doSlide is not called and the
						// carousel stays empty.
						if (communityData.data.resultsList.size() > 3){
							for (int i = 0; i < 3; i++) {
								slideActivities.add(communityData.data.resultsList.get(i));
							}
							doSlide();
						}else if (communityData.data.resultsList.size() > 0){
							for (int i = 0; i < communityData.data.resultsList.size(); i++) {
								slideActivities.add(communityData.data.resultsList.get(i));
							}
							doSlide();
						}
						
					}
					
					// The first successful load creates the adapter. After that, a filter change
					// swaps in page one of the new filter. Only that later path checks for empty
					// "joined" or "posted" results.
					if (activitesAdapter == null) {
						activitesAdapter = new CommunityActivitesAdapter(CommunityActivitiesActivity.this, communityData.data.resultsList);
						activity_list.setAdapter(activitesAdapter);
						// 20 matches countPerPages: a page with, say, 12 rows is the last page, so
						// load more is closed.
						if (communityData.data.resultsList.size() < 20) {// 说明没有更多数据
							activity_list.finishedLoad("已显示全部");
						}
						
					} else {
						activitesAdapter.resultsList = communityData.data.resultsList;
						activitesAdapter.notifyDataSetChanged();
						// totalRecord is a string, so the zero test compares it with "0".
						// joinUserId is checked before regUserId.
						if (communityData.data.totalRecord.equals("0") && !StringUtils.isEmpty(joinUserId)) {
							activity_list.finishedLoad("你还没有参与任何活动");
						} else if(communityData.data.totalRecord.equals("0") && !StringUtils.isEmpty(regUserId)) {
							activity_list.finishedLoad("你还没有发布任何活动");
						} else if (communityData.data.resultsList.size() < 20) {
							activity_list.finishedLoad("已显示全部");
						} else {
							// A full page of 20 rows may have more after it, so the list keeps
							// listening for load more.
							activity_list.continueListener();
						}
						
					}
				} else {
					// 拿出后台返回的错误信息
					if (communityDataTemp!=null && !StringUtils.isEmpty(communityDataTemp.header.msg)) {
						// Toast显示一下错误信息
						NewDataToast.makeText(CommunityActivitiesActivity.this,
								communityDataTemp.header.msg).show();
					}
				}
			}

			@Override
			public void onFailure() {
				dialog.dismiss();
				// Toast显示一下错误信息
				NewDataToast.makeText(CommunityActivitiesActivity.this,
						"加载失败，请重试...").show();
			}

		});
	}
	
	/**
	 * 顶部筛选按钮点击：最新 / 我参与的 / 我发布的
	 */
	public void radioBtnClick(View view) {
		AppContext ctx = (AppContext) AppContext.getInstance();
		// Each case sets the filter, resets pageNumbers to 1 so that the next load more asks for
		// page 2 of the new filter, and then fetches again. radio_my sets joinUserId (joined
		// activities), and radio_fa sets regUserId (posted activities).
		switch (view.getId()) {
		case R.id.radio_new:
			regUserId = null;
			joinUserId = null;
			pageNumbers = 1;
			getData();
			break;
		case R.id.radio_my:
			joinUserId = ctx.user.regUserId;
			regUserId = null;
			pageNumbers = 1;
			getData();
			break;
		case R.id.radio_fa:
			regUserId = ctx.user.regUserId;
			joinUserId = null;
			pageNumbers = 1;
			getData();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void initViewListener() {
		// 退出
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommunityActivitiesActivity.this.finish();
			}
		});
		// 右侧按钮
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// initData hides this button, so this listener only runs if the button is shown
				// again.
				startActivity(new Intent(CommunityActivitiesActivity.this,EstablishActivity.class));
			}
		});
		// 下拉刷新
		pullRefreshView
		.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				AppContext ctx = (AppContext) AppContext.getInstance();
				// Resetting the page here makes the next load more request page 2. The literal "1"
				// below equals this value.
				pageNumbers = 1;
				// 再次获取网络数据
				ZHttpGetRequest request = ZRequestCreator.creatorGet(CommunityActivitiesActivity.this,
						"http://203.0.113.1/qujing_api/activity/findCellActivityByPage.htm");
				request.setValue("accessId", "YOUR_ACCESS_ID");
				request.setValue("countPerPages", countPerPages);
				request.setValue("pageNumbers", "1");
				if (!StringUtils.isEmpty(ctx.userHouse.cellId)) {
					request.setValue("cellId", ctx.userHouse.cellId);
				}
				if (!StringUtils.isEmpty(regUserId)) {
					request.setValue("regUserId", regUserId);
				}
				if (!StringUtils.isEmpty(joinUserId)) {
					request.setValue("joinUserId", joinUserId);
				}
				request.setSign("YOUR_SIGN_KEY");
				request.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						// A refresh uses the pull indicator rather than the dialog, so it ends the
						// pull animation first, on any response.
						pullRefreshView.finishRefresh();
						CommunityData communityDataTemp = BeanUtils.json2Bean(response, CommunityData.class);
						activity_list.setVisibility(View.VISIBLE);
						if (communityDataTemp != null && communityDataTemp.header.state.equals("0000")) {
							// A refresh replaces communityData with page 1 but does not rebuild
							// the carousel.
							communityData = communityDataTemp;
							// Toast显示一下刷新成功
							NewDataToast.makeText(CommunityActivitiesActivity.this, "刷新成功").show();
							// A refresh that succeeds before the first load did creates the adapter.
							if (activitesAdapter == null) {
								activitesAdapter = new CommunityActivitesAdapter(CommunityActivitiesActivity.this, communityData.data.resultsList);
								activity_list.setAdapter(activitesAdapter);
							}
							activitesAdapter.resultsList = communityData.data.resultsList;
							activitesAdapter.notifyDataSetChanged();
							
							if (communityData.data.totalRecord.equals("0") && !StringUtils.isEmpty(joinUserId)) {
								activity_list.finishedLoad("你还没有参与任何活动");
							} else if(communityData.data.totalRecord.equals("0") && !StringUtils.isEmpty(regUserId)) {
								activity_list.finishedLoad("你还没有发布任何活动");
							} else if (communityData.data.resultsList.size() < 20) {
								activity_list.finishedLoad("已显示全部");
							} else {
								activity_list.continueListener();
							}
							
						} else {
							if (communityDataTemp!=null && !StringUtils.isEmpty(communityDataTemp.header.msg)) {
								// Toast显示一下错误信息
								// 拿出后台返回的错误信息
								NewDataToast.makeText(CommunityActivitiesActivity.this,
										communityDataTemp.header.msg).show();
							}

						}

					}

					@Override
					public void onFailure() {
						dialog.dismiss();
						pullRefreshView.finishRefresh();
					}
				});
			}
		});
		// 加载更多
		activity_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {

			// The page number goes up before the request is sent so that it asks for the next
			// page. Both failure paths lower it again so that a retry asks for the same page.
			@Override
			public void doLoadMoreData(ZDevListView listView) {
				// 再次获取网络数据
				++pageNumbers;
				AppContext ctx = (AppContext) AppContext.getInstance();
				ZHttpGetRequest request = ZRequestCreator.creatorGet(
						CommunityActivitiesActivity.this, "http://203.0.113.1/qujing_api/activity/findCellActivityByPage.htm");
				request.setValue("accessId", "YOUR_ACCESS_ID");
				request.setValue("countPerPages", countPerPages);
				request.setValue("pageNumbers", pageNumbers + "");
				if (!StringUtils.isEmpty(ctx.userHouse.cellId)) {
					request.setValue("cellId", ctx.userHouse.cellId);
				}
				if (!StringUtils.isEmpty(regUserId)) {
					request.setValue("regUserId", regUserId);
				}
				if (!StringUtils.isEmpty(joinUserId)) {
					request.setValue("joinUserId", joinUserId);
				}
				request.setSign("YOUR_SIGN_KEY");
				request.doRequest(new ResponseListener() {
					// The parsed page is held in a field of this listener, not in the activity's
					// communityData.
					private CommunityData communityDataTemp;
					@Override
					public void onSuccess(String response) {
						 communityDataTemp = BeanUtils.json2Bean(response,
								CommunityData.class);
						
						if (communityDataTemp != null && communityDataTemp.header.state.equals("0000")) {
							// New rows are appended to the list already shown. For example, page 1
							// with 20 rows and page 2 with 7 rows gives 27 rows, and because 7 is
							// under 20 load more is closed.
							communityData.data.resultsList.addAll(communityDataTemp.data.resultsList);
							activitesAdapter.resultsList = communityData.data.resultsList;
							activitesAdapter.notifyDataSetChanged();
							if (communityDataTemp.data.resultsList.size() < 20) {// 说明没有更多数据
								activity_list.finishedLoad("已显示全部");
							}

						} else {
							// A reply without state "0000" counts as a failure: the page number is
							// rolled back and the footer shows the retry text.
							--pageNumbers;
							activity_list.finishedLoad("加载失败，请重试...");
						}

					}

					@Override
					public void onFailure() {
						dialog.dismiss();
						--pageNumbers;
						activity_list.finishedLoad("加载失败，请重试...");
					}

				});

			}

		});
		// 设置列表点击事件
		activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks on the footer or on the carousel header do not open details.
				if (view != activity_list.footerView) {
					if (view != contentView) {
						// The header takes position 0, so position 1 maps to index 0. The bound
						// check skips positions past the end of the data.
						if (position - 1 < communityData.data.resultsList.size()) {
							Intent intent = new Intent(CommunityActivitiesActivity.this,
									ActivitiesDetailsActivity.class);
							// The detail screen gets only the id of the clicked activity.
							intent.putExtra("activityId", communityData.data.resultsList.get(position - 1).activityId);
							startActivity(intent);
						}
						
					}
				}
			}
		});
	}
	
	// 轮播最新的活动
	private void doSlide(){
		// 首页滑动适配器
		adadapter = new CommunityImgFlowAdapter(CommunityActivitiesActivity.this, slideActivities);
		// A new adapter is built on every call from the current slideActivities.
		main_viewflow.setAdapter(adadapter);
		// The side buffer is set to the real number of slides, from 1 to 3.
		main_viewflow.setmSideBuffer(slideActivities.size()); // 实际图片张数
		// 首页滑动底部圆点
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Gives the indicator the screen width in pixels and one dot per slide.
		main_viewflowindic.setCircleCount(dm.widthPixels, slideActivities.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// 5000 ms, so the auto flow moves every 5 seconds.
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0); // 设置初始位置
		// 多于一张时开始自动滑动
		if (slideActivities.size() > 1) {
			main_viewflow.startAutoFlowTimer();
		}
	}
}
