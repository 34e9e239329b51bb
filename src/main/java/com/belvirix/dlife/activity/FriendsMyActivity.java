/*
 * Shows the user's own circle screen: a header with avatar, nickname and post count, above a paged
 * list of topics. The list switches among four views (own posts, followed, replied, mood), tracked
 * in currentShowType. A tab switch fetches page 1 through searchTopicByUser or searchTopicByType
 * behind a progress dialog, pull-to-refresh refetches page 1 of the current view, and load-more
 * appends the page held in pageNumbers. All three paths share pageNumbers, friendsList and the two
 * adapters, and build the same signed query; each full page advances pageNumbers, and a short page
 * ends loading. Views 2 and 3 use FriendsFocusAdapter fed a whole FriendsList, while views 1 and 4
 * use FriendsMyAdapter fed the result list.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.dlife.adapter.FriendsFocusAdapter;
import com.belvirix.dlife.adapter.FriendsMyAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.FriendsList;
import com.belvirix.dlife.net.BLConstant;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.RoundImageView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

public class FriendsMyActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_service)
	private ImageButton head_service;
	@BindID(id = R.id.my_friends_list)
	private ZDevListView my_friends_list;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;

	/**
	 * List header inflated once in initData; initHeadView finds its avatar, nickname and count
	 * views.
	 */
	private View myHeadView;
	private RoundImageView avatar;
	private TextView nick_tv;
	private TextView push_number_tv;

	/**
	 * Last parsed response from any request. Each request overwrites it, so after a load-more it
	 * holds only that page, not every row shown.
	 */
	private FriendsList friendsList = null;
	private FriendsMyAdapter friendsMyAdapter = null;
	private FriendsFocusAdapter focusAdapter = null;

	/**
	 * Page to request next. It starts at 1, is reset to 1 on tab switch and refresh, and grows
	 * only after a page that filled countPerPages rows.
	 */
	private int pageNumbers = 1;
	private int currentShowType = 1; // 当前显示类型 1 我的发帖 2 我的关注 3 我的评论 4 我的心情

	/**
	 * True while a load-more or refresh request is in flight; dispatchTouchEvent swallows touches
	 * then, and both callbacks of those requests set it back to false.
	 */
	private boolean isNoEnable;

	@Override
	public int initLayoutView() {
		return R.layout.activity_friendsmy;
	}

	@Override
	public void initData() {
		head_title.setText("我的圈子");
		head_service.setImageResource(R.drawable.activity_add);

		// The header is added before the first request, so it sits at list position 0, which the
		// item click handler offsets by one.
		myHeadView = getLayoutInflater().inflate(R.layout.view_friends_my_head,
				null);
		initHeadView();
		my_friends_list.addHeaderView(myHeadView);
		searchTopicByUser();
	}

	private void initHeadView() {
		avatar = (RoundImageView) myHeadView.findViewById(R.id.avatar);
		nick_tv = (TextView) myHeadView.findViewById(R.id.nick_tv);
		push_number_tv = (TextView) myHeadView
				.findViewById(R.id.push_number_tv);
		AppContext app = (AppContext) AppContext.getInstance();
		// Avatar and nickname are set only when non-empty; otherwise the header keeps the layout's
		// defaults.
		if (!StringUtils.isEmpty(app.user.photoFull)) {
			ZImgLoaders.with(FriendsMyActivity.this).prepare()
					.placeHoldImg(R.drawable.avatar_demo).load(app.user.photoFull).into(avatar)
					.start();
		}
		if (!StringUtils.isEmpty(app.user.nickName)) {
			nick_tv.setText(app.user.nickName);
		}
	}

	public void radioBtnClick(View v) {
		// Every tab tap restarts paging at page 1. The inner checks skip the request when the
		// tapped view is already shown; view 1 has its own loader, which also fills the post
		// count, and views 2 to 4 share searchTopicByType.
		pageNumbers = 1;
		switch (v.getId()) {
		case R.id.my_wallet:
			if (currentShowType != 1) {
				currentShowType = 1;
				searchTopicByUser();
			}
			break;
		case R.id.my_integral:
			if (currentShowType != 2) {
				currentShowType = 2;
				searchTopicByType(2);
			}
			break;
		case R.id.my_collection:
			if (currentShowType != 3) {
				currentShowType = 3;
				searchTopicByType(3);
			}
			break;
		case R.id.my_msg:
			if (currentShowType != 4) {
				currentShowType = 4;
				searchTopicByType(4);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes the event without passing it on, so no tab, list or button
		// reacts until the pending request ends.
		if (isNoEnable)
			return true;
		else
			return super.dispatchTouchEvent(ev);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FriendsMyActivity.this,
						FriendsAddActivity.class));
			}
		});

		my_friends_list
				.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {

					@Override
					public void doLoadMoreData(ZDevListView listView) {
						// The endpoint follows currentShowType with the same mapping as refresh
						// and searchTopicByType. pageNumbers is sent unchanged because it already
						// names the next page.
						ZHttpGetRequest get = null;

						if (currentShowType == 1) { // 我的发帖
							get = ZRequestCreator.creatorGet(
									FriendsMyActivity.this,
									"http://203.0.113.10/qujing_api/topic/findTopicInfoByPage.htm");
						} else if (currentShowType == 2) { // 我的关注
							get = ZRequestCreator.creatorGet(
									FriendsMyActivity.this,
									"http://203.0.113.10/qujing_api/topic/findTopicInfoByAttention.htm");
						} else if (currentShowType == 3) { // 我的评论
							get = ZRequestCreator.creatorGet(
									FriendsMyActivity.this,
									"http://203.0.113.10/qujing_api/topic/findTopicInfoByReply.htm");
						} else if (currentShowType == 4) { // 我的心情
							get = ZRequestCreator.creatorGet(
									FriendsMyActivity.this,
									"http://203.0.113.10/qujing_api/topic/findTopicInfoByHeart.htm");
						}
						isNoEnable = true;
						AppContext app = (AppContext) AppContext.getInstance();
						get.setValue("accessId", "YOUR_ACCESS_ID");
						get.setValue("countPerPages", BLConstant.countPerPages
								+ "");
						get.setValue("pageNumbers", String.valueOf(pageNumbers));
						get.setValue("stateId", "0");
						get.setValue("regUserId", app.user.regUserId);
						get.setSign("YOUR_SIGN_KEY");
						get.doRequest(new ResponseListener() {

							@Override
							public void onSuccess(String response) {
								friendsList = BeanUtils.json2Bean(response,
										FriendsList.class);
								if (friendsList != null && "0000"
										.equals(friendsList.header.state)) {
									// Appends the new page to the shown adapter's list: focusAdapter's
									// for types 2 and 3, friendsMyAdapter's otherwise.
									if (currentShowType == 2 || currentShowType == 3) {
										focusAdapter.mFriendsList.data.resultsList
												.addAll(friendsList.data.resultsList);
										focusAdapter.notifyDataSetChanged();
									} else {
										friendsMyAdapter.mFriendsResultList
												.addAll(friendsList.data.resultsList);
										friendsMyAdapter.notifyDataSetChanged();
									}
									// For example, with a page size of 10, a first page of 10 rows
									// moves pageNumbers to 2; a second page of 4 rows ends loading
									// and leaves it at 2.
									if (friendsList.data.resultsList.size() < BLConstant.countPerPages) {
										my_friends_list.finishedLoad("已显示全部");
									} else {
										pageNumbers++;
									}
								}
								// Cleared only after the rows are appended, and also on failure,
								// so touches never stay blocked once the request returns.
								isNoEnable = false;
							}

							@Override
							public void onFailure() {
								isNoEnable = false;
							}
						});
					}
				});

		pullRefreshView
				.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh reloads page 1 of the current view with no progress dialog. Both
						// callbacks call finishRefresh so the pull indicator always closes.
						isNoEnable = true;
						pageNumbers = 1;
						ZHttpGetRequest get = null;

						if (currentShowType == 1) { // 我的发帖
							get = ZRequestCreator.creatorGet(
									FriendsMyActivity.this,
									"http://203.0.113.10/qujing_api/topic/findTopicInfoByPage.htm");
						} else if (currentShowType == 2) { // 我的关注
							get = ZRequestCreator.creatorGet(
									FriendsMyActivity.this,
									"http://203.0.113.10/qujing_api/topic/findTopicInfoByAttention.htm");
						} else if (currentShowType == 3) { // 我的评论
							get = ZRequestCreator.creatorGet(
									FriendsMyActivity.this,
									"http://203.0.113.10/qujing_api/topic/findTopicInfoByReply.htm");
						} else if (currentShowType == 4) { // 我的心情
							get = ZRequestCreator.creatorGet(
									FriendsMyActivity.this,
									"http://203.0.113.10/qujing_api/topic/findTopicInfoByHeart.htm");
						}
						isNoEnable = true;
						pageNumbers = 1;
						AppContext app = (AppContext) AppContext.getInstance();
						get.setValue("accessId", "YOUR_ACCESS_ID");
						get.setValue("countPerPages", BLConstant.countPerPages
								+ "");
						get.setValue("pageNumbers", String.valueOf(pageNumbers));
						get.setValue("stateId", "0");
						get.setValue("regUserId", app.user.regUserId);
						get.setSign("YOUR_SIGN_KEY");
						get.doRequest(new ResponseListener() {

							@Override
							public void onSuccess(String response) {
								friendsList = BeanUtils.json2Bean(response,
										FriendsList.class);
								if (friendsList != null && "0000"
										.equals(friendsList.header.state)) {
									
									// Views 2 and 3 get a new FriendsFocusAdapter from the fresh
									// response. Views 1 and 4 keep the existing FriendsMyAdapter,
									// swap in the new list, and set it again so the list rebinds.
									if (currentShowType == 2 || currentShowType == 3) {
										focusAdapter = new FriendsFocusAdapter(
												FriendsMyActivity.this, friendsList);
										my_friends_list.setAdapter(focusAdapter);
									} else {
										if (friendsMyAdapter == null) {
											friendsMyAdapter = new FriendsMyAdapter(
													FriendsMyActivity.this,
													friendsList.data.resultsList);
											my_friends_list
													.setAdapter(friendsMyAdapter);
										} else {
											friendsMyAdapter.mFriendsResultList = friendsList.data.resultsList;
											my_friends_list
													.setAdapter(friendsMyAdapter);
										}
									}

									// After a short first page, finishedLoad ends paging. After a
									// full one, continueListener is called so later load-more
									// calls can follow a finishedLoad from an earlier load.
									if (friendsList.data.resultsList.size() < BLConstant.countPerPages) {
										my_friends_list.finishedLoad("已显示全部");
									} else {
										pageNumbers++;
										my_friends_list.continueListener();
									}

								}
								isNoEnable = false;
								pullRefreshView.finishRefresh();
							}

							@Override
							public void onFailure() {
								isNoEnable = false;
								pullRefreshView.finishRefresh();
							}
						});
					}
				});

		// Taps on the list footer are ignored. Other rows map to the topic's detail screen by
		// topicId.
		my_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != my_friends_list.footerView) {
					// 列表头占第 0 位
					int pos = position - 1;
					// pos is below zero when the header row is tapped. friendsList stays null
					// until the first response arrives. The row is read from the shown list.
					if (pos >= 0 && friendsList != null) {
						FriendsList.Result result = (FriendsList.Result) parent
								.getItemAtPosition(position);
						Intent intent = new Intent(FriendsMyActivity.this,
								FriendsDetailActivity.class);
						intent.putExtra("topicId", result.topicId);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 通过单个用户查找(我的发帖)
	 */
	private void searchTopicByUser() {
		// The dialog is shown before the request and dismissed first in both callbacks.
		final Dialog progressDialog = DialogBuildUtils.with()
				.createProgressDialog(FriendsMyActivity.this)
				.setMessage("正在加载").create();
		progressDialog.show();
		AppContext app = (AppContext) AppContext.getInstance();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(
				FriendsMyActivity.this, "http://203.0.113.10/qujing_api/topic/findTopicInfoByPage.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("countPerPages", BLConstant.countPerPages + "");
		get.setValue("pageNumbers", String.valueOf(pageNumbers));
		get.setValue("stateId", "0");
		get.setValue("regUserId", app.user.regUserId);
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				friendsList = BeanUtils.json2Bean(response, FriendsList.class);
				// A response that fails to parse, or has a state other than "0000", clears the
				// list by setting a null adapter. The same happens on failure.
				if (friendsList != null && "0000".equals(friendsList.header.state)) {
					// Each call makes a fresh FriendsMyAdapter, replacing any adapter that views 2
					// to 4 left on the list.
					friendsMyAdapter = new FriendsMyAdapter(
							FriendsMyActivity.this,
							friendsList.data.resultsList);
					my_friends_list.setAdapter(friendsMyAdapter);
					if (friendsList.data.resultsList.size() < BLConstant.countPerPages) {
						my_friends_list.finishedLoad("已显示全部");
					} else {
						pageNumbers++;
					}
					// totalRecord is the server's total count, not the number of rows loaded so
					// far.
					push_number_tv.setText("共" + friendsList.data.totalRecord
							+ "个瞬间");
				} else {
					my_friends_list.setAdapter(null);
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				my_friends_list.setAdapter(null);
			}
		});
	}

	/**
	 * 查找用户某一类型的帖子(我的关注,我的评论，我的心情)
	 * 
	 * @param type
	 *            2 我的关注 3 我的评论 4 我的心情
	 */
	private void searchTopicByType(final int type) {
		final Dialog progressDialog = DialogBuildUtils.with()
				.createProgressDialog(FriendsMyActivity.this)
				.setMessage("正在加载").create();
		progressDialog.show();

		AppContext app = (AppContext) AppContext.getInstance();
		ZHttpGetRequest get = null;
		if (type == 2) { // 我的关注
			get = ZRequestCreator.creatorGet(FriendsMyActivity.this,
					"http://203.0.113.10/qujing_api/topic/findTopicInfoByAttention.htm");
		} else if (type == 3) { // 我的评论
			get = ZRequestCreator.creatorGet(FriendsMyActivity.this,
					"http://203.0.113.10/qujing_api/topic/findTopicInfoByReply.htm");
		} else if (type == 4) { // 我的心情
			get = ZRequestCreator.creatorGet(FriendsMyActivity.this,
					"http://203.0.113.10/qujing_api/topic/findTopicInfoByHeart.htm");
		}
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("countPerPages", BLConstant.countPerPages + "");
		get.setValue("pageNumbers", String.valueOf(pageNumbers));
		get.setValue("stateId", "0");
		get.setValue("regUserId", app.user.regUserId);
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				friendsList = BeanUtils.json2Bean(response, FriendsList.class);
				if (friendsList != null && "0000".equals(friendsList.header.state)) {
					// An empty result shows a toast, clears the list and calls finishedLoad,
					// leaving pageNumbers at 1.
					if (friendsList.data.resultsList.size() > 0) {
						// View 4 reuses FriendsMyAdapter when one exists, replacing its list,
						// while views 2 and 3 always get a new FriendsFocusAdapter holding the
						// whole response.
						if (type == 2 || type == 3) {
							focusAdapter = new FriendsFocusAdapter(FriendsMyActivity.this, friendsList);
							my_friends_list.setAdapter(focusAdapter);
						} else {
							if (friendsMyAdapter == null) {
								friendsMyAdapter = new FriendsMyAdapter(
										FriendsMyActivity.this,
										friendsList.data.resultsList);
								my_friends_list.setAdapter(friendsMyAdapter);
							} else {
								friendsMyAdapter.mFriendsResultList = friendsList.data.resultsList;
								my_friends_list.setAdapter(friendsMyAdapter);
							}
						}

						// Same 20-row last-page test as in the refresh and load-more callbacks.
						if (friendsList.data.resultsList.size() < BLConstant.countPerPages) {
							my_friends_list.finishedLoad("已显示全部");
						} else {
							pageNumbers++;
						}
					} else {
						NewDataToast.makeText(FriendsMyActivity.this, "暂未有记录")
								.show();
						my_friends_list.setAdapter(null);
						my_friends_list.finishedLoad("已显示全部");
					}
				} else {
					my_friends_list.setAdapter(null);
				}
			}

			@Override
			public void onFailure() {
				// On failure the dialog closes and the list is cleared, so no load-more of the new
				// tab lands in the previous tab's rows.
				progressDialog.dismiss();
				my_friends_list.setAdapter(null);
			}
		});
	}
}
