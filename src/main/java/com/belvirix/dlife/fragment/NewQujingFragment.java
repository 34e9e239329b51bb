/*
 * Shows a paged list of news items in one of three categories, picked by radio buttons in a list
 * header, with pull-to-refresh and load-more. typeId and page are shared by every request: a radio
 * button sets typeId and calls getData, which resets page to 1 and loads the first 20 items;
 * pull-to-refresh reloads page 1 without the progress dialog; load-more increments page and
 * appends. One adapter is created on the first non-empty response, and later responses replace or
 * extend its itemList. Clicking an item opens a detail screen addressed by that item's infoId.
 */
package com.belvirix.dlife.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.adapter.NewListViewAdapter;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.dlife.bean.NewQujing;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

import java.util.List;

public class NewQujingFragment extends ZDevFragment {
	
	@BindID(id = R.id.city_list)
	private ZDevListView content_listView;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;

	
	// 列表类型
	private String typeId= "1143009607141700" ;
	
	private LinearLayout contentView;
	private RadioButton radio_gz;
	private RadioButton radio_new;
	private RadioButton radio_zx;
	private Dialog baodialogs;
	
	/**
	 * Stays null until the first non-empty response; the load-more and item-click code use it as
	 * already created.
	 */
	private NewListViewAdapter adapter = null;
	/**
	 * Number of the last page requested; getData and refresh reset it to 1, load-more adds 1.
	 */
	private int page = 1;
	
	private String adID="1143009618960400";
	
	private List<Advertisement.Data> advertisementList;
	private ActivitiesImgFlowAdapter adadapter;
	@Override
	public int initLayoutView() {
		return R.layout.activity_newqujing;
	}

	@Override
	public void initData() {
		// The category radio buttons live in this header, which takes list position 0; the
		// item-click handler accounts for that offset.
		contentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_consultation, null);
		radio_gz = (RadioButton) contentView.findViewById(R.id.radio_gz);
		radio_new = (RadioButton) contentView.findViewById(R.id.radio_new);
		radio_zx = (RadioButton) contentView.findViewById(R.id.radio_zx);
		content_listView.addHeaderView(contentView);
		
		// Built once here and shown by every getData call.
		baodialogs = DialogBuildUtils
				.with().createProgressDialog(getActivity())
				.setMessage("正在加载...").create();	
		
		//设置默认 公告
		getData();
		
		// Each button swaps typeId for its own category id and reloads from page 1, so switching
		// category discards the loaded pages.
		radio_gz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				typeId="1143009607141700";
				NewQujingFragment.this.getData();
				
			}
		});
		radio_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeId="1143009608148100";
				NewQujingFragment.this.getData();
				
			}
		});
		radio_zx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeId="1143009609538500";
				NewQujingFragment.this.getData();
				
			}
		});
	}

	
	/**
	 * 获取最新动态数据
	 */
	private void getData() {

		// Shown before the request and dismissed in both callbacks.
		baodialogs.show();
		// Made visible again because an empty or rejected response hides the list.
		content_listView.setVisibility(View.VISIBLE);
		// Reset so a later load-more asks for page 2 of the current category.
		page = 1;
		//请求服务器
		ZHttpGetRequest request = ZRequestCreator.creatorGet(getActivity(),"http://203.0.113.10/qujing_api/information/findInformationByPage.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("typeId", typeId);
		// Pages hold 20 items, and this call always asks for page 1.
		request.setValue("countPerPages", "20");
		request.setValue("pageNumbers", "1");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {
			@Override
			public void onFailure() {
				baodialogs.dismiss();
				NewDataToast.makeText(NewQujingFragment.this.getActivity(), "加载失败，请检查网络连接...").show();
			}
			@Override
			public void onSuccess(String result) {
				baodialogs.dismiss();
				Log.i("TAG", result);
				NewQujing data = BeanUtils.json2Bean(result, NewQujing.class);
				// Success needs a parsed body, header state "0000" and at least one item; anything
				// else falls to the branch that hides the list.
				if (data != null && data.header.state.equals("0000") && data.data.resultsList.size()>0) {
					if (adapter == null) {
						adapter = new NewListViewAdapter(NewQujingFragment.this.getActivity(), data.data.resultsList);
						content_listView.setAdapter(adapter);
					}else{
						// The existing adapter is reused by swapping its list and notifying,
						// rather than setting a new adapter.
						adapter.itemList = data.data.resultsList;
						adapter.notifyDataSetChanged();
					}
				
					//判断数据是否加载完毕
					if(data.data.resultsList.size() < 20){
						// A page shorter than 20 items is taken as the last: 13 items ends loading
						// with "已显示全部", while exactly 20 re-enables load-more through
						// continueListener.
						content_listView.finishedLoad("已显示全部");
					}else{
						content_listView.continueListener();
					}
				}else{
					// An empty category hides the whole list, header included.
					content_listView.setVisibility(View.GONE);
				}
			}
		});

		}
		

	@Override
	public void initViewListener() {
		// Refresh repeats getData's request without the dialog; unlike getData, a rejected or
		// empty result leaves the current list as it is.
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				//请求服务器
				ZHttpGetRequest request = ZRequestCreator.creatorGet(getActivity(),"http://203.0.113.10/qujing_api/information/findInformationByPage.htm");
				request.setValue("accessId", "YOUR_ACCESS_ID");
				request.setValue("typeId", typeId);
				request.setValue("countPerPages", "20");
				request.setValue("pageNumbers", "1");
				request.setSign("YOUR_SIGN_KEY");
				request.doRequest(new ResponseListener() {
					@Override
					public void onFailure() {
						pullRefreshView.finishRefresh();
						
						NewDataToast.makeText(NewQujingFragment.this.getActivity(), "加载失败，请检查网络连接...").show();
					}
					@Override
					public void onSuccess(String result) {
						pullRefreshView.finishRefresh();
						NewQujing data = BeanUtils.json2Bean(result, NewQujing.class);
						if(data != null && data.header.state.equals("0000") && data.data.resultsList.size()>0){
							// The success toast appears only when items came back.
							NewDataToast.makeSuccessText(getActivity(), "刷新成功").show();
							
							if (adapter == null) {
								adapter = new NewListViewAdapter(NewQujingFragment.this.getActivity(), data.data.resultsList);
								content_listView.setAdapter(adapter);
							}else{
								adapter.itemList = data.data.resultsList;
								adapter.notifyDataSetChanged();
							}
							//判断数据是否加载完毕
							if(data.data.resultsList.size() < 20){
								content_listView.finishedLoad("已显示全部");
							}else{
								content_listView.continueListener();
							}
						}
					}
				});
			}
		});
		
		//点击某一项跳转到详情界面
		content_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer clicks are skipped; the header shifts positions by one, so
				// position 1 maps to itemList index 0.
				if (view != contentView && view != content_listView.footerView) {
					//未点击头部和底部布局，列表位置需减去头部
					
					Log.i("TAG", adapter.itemList.get(position-1).infoId);
					
					Intent intent = new Intent(getActivity(), OnlineBuyActivity.class);
					intent.putExtra("head_name", "详情");
					// The detail page is opened through OnlineBuyActivity with a title and a URL
					// that carries the clicked item's infoId.
					intent.putExtra("url", "http://203.0.113.10/qujing_api/app/infoDetail.htm?infoId="+adapter.itemList.get(position-1).infoId);
					NewQujingFragment.this.startActivity(intent);
				}
			}
		});
		

		content_listView.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			@Override
			public void doLoadMoreData(ZDevListView listView) {
				// Incremented before sending, so the first load-more after a reset requests page
				// 2.
				page++;
				//请求服务器
				ZHttpGetRequest request = ZRequestCreator.creatorGet(getActivity(),"http://203.0.113.10/qujing_api/information/findInformationByPage.htm");
				request.setValue("accessId", "YOUR_ACCESS_ID");
				request.setValue("typeId", typeId);
				request.setValue("countPerPages", "20");
				// Sent as a string because request values are strings.
				request.setValue("pageNumbers", page+"");
				request.setSign("YOUR_SIGN_KEY");
				request.doRequest(new ResponseListener() {
					@Override
					public void onFailure() {
						baodialogs.dismiss();
						NewDataToast.makeText(NewQujingFragment.this.getActivity(), "加载失败，请检查网络连接...").show();
					}
					@Override
					public void onSuccess(String result) {
						baodialogs.dismiss();
						Log.i("TAG", result);
						NewQujing data = BeanUtils.json2Bean(result, NewQujing.class);
						if (data != null && data.header.state.equals("0000") && data.data.resultsList.size()>0) {
							// New items are appended to the adapter's list, so earlier pages stay
							// on screen.
							adapter.itemList.addAll(data.data.resultsList);
							adapter.notifyDataSetChanged();
							//判断数据是否加载完毕
							if(data.data.resultsList.size() < 20){
								// A short page ends loading; a full page leaves the load-more
								// state as the list keeps it.
								content_listView.finishedLoad("已显示全部");
							}
						}
					}
				});	
			}
		});	
	}
}
