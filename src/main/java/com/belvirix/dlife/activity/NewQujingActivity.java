/*
 * Shows a paged list of information items for one of four channels chosen by the "typeId" intent
 * extra, with an advertisement slideshow as the list header. initData inflates the header, maps
 * the extra to a channel id, an advertisement id and a title, shows a progress dialog, then starts
 * the first list request and the advertisement request. Pull-to-refresh reloads page 1 and
 * replaces the adapter's items, while load-more asks for the next page and appends it. Any list
 * response with fewer than 20 items marks loading as finished. Tapping a row opens
 * OnlineBuyActivity on that item's detail page.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.adapter.NewListViewAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.dlife.bean.NewQujing;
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

import java.util.List;

/**
 * 魅力曲靖、看曲靖等栏目的更多阅读页面
 */
public class NewQujingActivity extends ZDevActivity {
	@BindID(id = R.id.city_list)
	private ZDevListView content_listView;
	@BindID(id = R.id.head_title)
	private TextView head_title;//标题
	@BindID(id = R.id.head_return)
	private Button head_return;//标题返回按钮
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;// 下拉刷新的自定义view
	private ViewFlow main_viewflow;// 幻灯
	private CircleFlowIndicator main_viewflowindic;// 幻灯的指示器
	/**
	 * Channel id sent with every list request; it stays empty when the extra matches none of the
	 * four cases, because the default branch changes nothing.
	 */
	private String typeId = "";
	/**
	 * Advertisement type id for getADData; it stays null for an unmatched extra.
	 */
	private String adID;
	private List<Advertisement.Data> advertisementList;// 广告滚动数据
	/**
	 * Shown once before the first load; getData's callbacks and the load-more callbacks dismiss
	 * it.
	 */
	private Dialog baodialogs;//进度条
	/**
	 * Stays null until the first non-empty list response, from getData or a refresh, creates and
	 * attaches it.
	 */
	private NewListViewAdapter adapter = null;
	private ActivitiesImgFlowAdapter adadapter;
	private LinearLayout contentView;
	/**
	 * Last page asked for by load-more; refresh resets it to 1 and load-more increments it first,
	 * so the first load-more asks for page 2.
	 */
	private int page = 1;

	@Override
	public int initLayoutView() {
		return R.layout.activity_newqujing;
	}

	@Override
	public void initData() {
		contentView = (LinearLayout) LayoutInflater.from(NewQujingActivity.this).inflate(
				R.layout.advertisement_head, null);
		main_viewflow = (ViewFlow) contentView
				.findViewById(R.id.main_viewflow);
		main_viewflowindic = (CircleFlowIndicator) contentView
				.findViewById(R.id.main_viewflowindic);
		// Added before any adapter is set, so the header takes list position 0 and data rows start
		// at position 1.
		content_listView.addHeaderView(contentView);
		
		//实例化加载框提示
		baodialogs= DialogBuildUtils.with().createProgressDialog(
				NewQujingActivity.this).setMessage("正在加载...")
				.create();
		
		// A missing extra defaults to 1, the first channel; any value outside 1 to 4 leaves typeId
		// empty and adID null.
		int id = getIntent().getIntExtra("typeId", 1);
		switch (id) {
		case 1://魅力曲靖
			typeId = "1142962604361800";
			adID = "1143009618960400";
			head_title.setText("魅力曲靖");
			
			break;
		case 2://看曲靖
			adID = "1143009620161400";
			typeId = "1143009607141700";
			head_title.setText("看曲靖");
			
			break;
		case 3://志愿者
			adID = "1143009621530100";
			typeId = "1143009608148100";
			head_title.setText("志愿者");
			
			break;
		case 4://法制曲靖
			adID = "1143009623474800";
			typeId = "1143009609538500";
			head_title.setText("法制曲靖");
			
			break;

		default:
			break;
		}
		
		baodialogs.show();
		getData();
		getADData();

	}
	//获取滚动广告的数据
	private void getADData() {
		AppContext app = (AppContext) AppContext.getInstance();
		ZHttpGetRequest getRequest = ZRequestCreator
				.creatorGet(NewQujingActivity.this,
						"http://203.0.113.10/qujing_api/ad/findAdInfoList.htm");
		getRequest.setValue("accessId","YOUR_ACCESS_ID");
		// cellId comes from the user's house record held on the shared AppContext.
		getRequest.setValue("cellId", app.userHouse.cellId);
		getRequest.setValue("typeId", adID);
		getRequest.setValue("timeCon", "1");
		getRequest.setSign("YOUR_SIGN_KEY");
		
		getRequest.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", response);
				
				Advertisement advertisement = BeanUtils.json2Bean(response,
						Advertisement.class);
				// The slideshow is built only when the response parses, has state "0000" and holds
				// at least one item; otherwise, and on failure, the header is left empty.
				if (advertisement != null
						&& advertisement.header.state.equals("0000")
						&& advertisement.data.size() > 0) {
					advertisementList = advertisement.data;
					doSlide();
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}
	//获取listview数据
	private void getData() {
		ZHttpGetRequest getRequest = ZRequestCreator
				.creatorGet(NewQujingActivity.this,
						"http://203.0.113.10/qujing_api/information/findInformationByPage.htm");
		getRequest.setValue("accessId","YOUR_ACCESS_ID");
		getRequest.setValue("typeId", typeId);
		getRequest.setValue("countPerPages", "20");
		// Always asks for page 1 with 20 items per page; the page field is not read here.
		getRequest.setValue("pageNumbers", "1");
		getRequest.setSign("YOUR_SIGN_KEY");
		
		getRequest.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				baodialogs.dismiss();
				Log.i("TAG", response);
				NewQujing newQujing = BeanUtils.json2Bean(response,
						NewQujing.class);
				if (newQujing != null
						&& newQujing.header.state.equals("0000")
						&& newQujing.data.resultsList.size() > 0) {
					// The first successful response creates and attaches the adapter; later ones
					// swap its item list in place.
					if (adapter == null) {
						adapter = new NewListViewAdapter(NewQujingActivity.this,
								newQujing.data.resultsList);
						content_listView.setAdapter(adapter);
					} else {
						adapter.itemList = newQujing.data.resultsList;
						adapter.notifyDataSetChanged();
					}
					// A page shorter than the 20 asked for means no further pages, e.g. 13 items
					// ends loading with the "all shown" notice; an empty page changes nothing and
					// does not end loading.
					if (newQujing.data.resultsList.size()<20) {
						content_listView.finishedLoad("已显示全部");
					}
				}
			}

			@Override
			public void onFailure() {
				baodialogs.dismiss();
				NewDataToast.makeText(NewQujingActivity.this, "加载失败，请检查网络连接...").show();
			}
		});
	}
	@Override
	public void initViewListener() {
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新重新从第一页开始
				page = 1;
				// Same request as getData, but it ends the pull gesture instead of dismissing the
				// dialog, and it toasts on success.
				ZHttpGetRequest getRequest = ZRequestCreator
						.creatorGet(NewQujingActivity.this,
								"http://203.0.113.10/qujing_api/information/findInformationByPage.htm");
				getRequest.setValue("accessId","YOUR_ACCESS_ID");
				getRequest.setValue("typeId", typeId);
				getRequest.setValue("countPerPages", "20");
				getRequest.setValue("pageNumbers", "1");
				getRequest.setSign("YOUR_SIGN_KEY");
				
				getRequest.doRequest(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						pullRefreshView.finishRefresh();
						NewQujing newQujing = BeanUtils.json2Bean(response,
								NewQujing.class);
						if (newQujing != null
								&& newQujing.header.state.equals("0000")
								&& newQujing.data.resultsList.size() > 0) {
							NewDataToast.makeSuccessText(NewQujingActivity.this, "刷新成功").show();
							if (adapter == null) {
								adapter = new NewListViewAdapter(NewQujingActivity.this,
										newQujing.data.resultsList);
								content_listView.setAdapter(adapter);
							} else {
								adapter.itemList = newQujing.data.resultsList;
								adapter.notifyDataSetChanged();
							}
							if (newQujing.data.resultsList.size()<20) {
								content_listView.finishedLoad("已显示全部");
							}
						}
					}

					@Override
					public void onFailure() {
						pullRefreshView.finishRefresh();
						NewDataToast.makeText(NewQujingActivity.this, "加载失败，请检查网络连接...").show();
					}
				});
				
			}
		});
		
		content_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header taps are ignored; because position counts the header, the tapped row is
				// adapter item position-1, e.g. position 1 is item 0.
				if (view != contentView) {
					Log.i("TAG", adapter.itemList.get(position-1).infoId);
					Intent intent = new Intent(NewQujingActivity.this,
							OnlineBuyActivity.class);
					intent.putExtra("head_name", "详情");
					intent.putExtra("url", "http://203.0.113.10/qujing_api/"
							+ "app/infoDetail.htm?infoId="
							+ adapter.itemList.get(position-1).infoId);
					startActivity(intent);
				}
			}
		});
		
		content_listView.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			@Override
			public void doLoadMoreData(ZDevListView zDevListView) {
				// page is raised before the request is sent, so it stays raised even if this
				// request fails.
				page++;
				ZHttpGetRequest getRequest = ZRequestCreator
						.creatorGet(NewQujingActivity.this,
								"http://203.0.113.10/qujing_api/information/findInformationByPage.htm");
				getRequest.setValue("accessId","YOUR_ACCESS_ID");
				getRequest.setValue("typeId", typeId);
				getRequest.setValue("countPerPages", "20");
				getRequest.setValue("pageNumbers", page+"");
				getRequest.setSign("YOUR_SIGN_KEY");
				getRequest.doRequest(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						baodialogs.dismiss();
						Log.i("TAG", response);
						NewQujing newQujing = BeanUtils.json2Bean(response,
								NewQujing.class);
						if (newQujing != null
								&& newQujing.header.state.equals("0000")
								&& newQujing.data.resultsList.size() > 0) {
							// Appends to the existing list; the adapter was created by an earlier
							// first-page response.
							adapter.itemList.addAll(newQujing.data.resultsList);
							adapter.notifyDataSetChanged();
							if (newQujing.data.resultsList.size()<20) {
								content_listView.finishedLoad("已显示全部");
							}
						}
					}

					@Override
					public void onFailure() {
						baodialogs.dismiss();
						NewDataToast.makeText(NewQujingActivity.this,
								"加载失败，请检查网络连接...").show();
					}
				});
			}
		});
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	// 滚动的图的设置
	private void doSlide()
	{
		adadapter = new ActivitiesImgFlowAdapter(this,
				advertisementList);
		main_viewflow.setAdapter(adadapter);
		main_viewflow.setmSideBuffer(advertisementList.size());
		// The screen width in pixels from the default display is passed to the indicator along
		// with the advertisement count.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 默认本界面所在的屏


		// 主动应用Flow显示的参数.
		main_viewflowindic.setCircleCount(dm.widthPixels,
				advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// 5000 ms between automatic slides.
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// A single advertisement stays still; the auto-advance timer starts only for two or more.
		if (advertisementList.size() > 1)
		{
			main_viewflow.startAutoFlowTimer();
		}
	}
	
}
