/*
 * Shows the topics posted by one user, whose nickname, photo URL and id arrive as intent extras,
 * and lets the viewer follow that user. initData reads the extras, builds a header with avatar and
 * nickname, attaches it to the list, then calls searchTopicByUser for the first page.
 * Pull-to-refresh requests page 1 again and replaces the adapter, and tapping a row opens
 * FriendsDetailActivity for that topic. friendsList is shared by both load paths and the click
 * handler, so rows resolve against whichever response arrived last. The title-bar button posts a
 * follow request from the signed-in user to userId.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.dlife.adapter.FriendsMyAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.FriendsList;
import com.belvirix.dlife.bean.ResponseStatus;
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
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

/**
 * 客人
 */
public class FriendsOtherActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_service)
	private ImageButton head_service;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.my_friends_list)
	private ZDevListView my_friends_list;

	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;

	// 传递过来的数据
	private String userNickName;
	private String photoFull;
	private String userId;

	// 头部
	private View myHeadView;

	// 头像
	private RoundImageView avatar;

	// 昵称
	private TextView nick_tv;
	// 微博数量
	private TextView push_number_tv;

	/**
	 * Holds the last successful or failed parse of a page; the item click handler reads rows from
	 * it.
	 */
	private FriendsList friendsList = null;
	private FriendsMyAdapter friendsMyAdapter = null;
	/**
	 * One-based page index sent to the server.
	 */
	private int pageNumbers = 1;

	@Override
	public int initLayoutView() {
		return R.layout.activity_friendsother;
	}

	@Override
	public void initData() {
		// getExtras() returns null when the launching intent has no extras, so callers must always
		// supply these three string extras.
		userNickName = getIntent().getExtras().getString("userNickName");
		photoFull = getIntent().getExtras().getString("photoFull");
		userId = getIntent().getExtras().getString("userId");

		head_title.setText(userNickName);
		head_service.setImageResource(R.drawable.friends_focus);

		// 头部
		myHeadView = getLayoutInflater().inflate(R.layout.view_friends_other_head, null);
		// Needs photoFull and userNickName, so it must run after the extras are read.
		initHeadView();
		// The header takes list position 0, which the item click handler subtracts before indexing
		// the data.
		my_friends_list.addHeaderView(myHeadView);

		searchTopicByUser();
	}

	private void initHeadView() {
		avatar = (RoundImageView) myHeadView.findViewById(R.id.avatar);

		nick_tv = (TextView) myHeadView.findViewById(R.id.nick_tv);
		push_number_tv = (TextView) myHeadView.findViewById(R.id.push_number_tv);

		// With no photo URL the avatar keeps the image set in the layout.
		if (!StringUtils.isEmpty(photoFull)) {
			ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.avatar_demo).load(photoFull).into(avatar).start();
		}

		nick_tv.setText(userNickName);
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
				focusUser();
			}
		});

		// 下拉刷新
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh always restarts from the first page.
				pageNumbers = 1;

				String methodUrl = "http://203.0.113.10/qujing_api/topic/findTopicInfoByPage.htm";
				ZHttpGetRequest get = ZRequestCreator.creatorGet(FriendsOtherActivity.this, methodUrl);
				get.setValue("accessId", "YOUR_ACCESS_ID");
				get.setValue("countPerPages", "" + BLConstant.countPerPages);
				get.setValue("pageNumbers", String.valueOf(pageNumbers));
				get.setValue("stateId", "0");
				get.setValue("regUserId", userId);
				get.setSign("YOUR_SIGN_KEY");
				get.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String json) {
						friendsList = BeanUtils.json2Bean(json, FriendsList.class);
						if (friendsList != null && "0000".equals(friendsList.header.state)) {
							friendsMyAdapter = new FriendsMyAdapter(FriendsOtherActivity.this,
									friendsList.data.resultsList);
							my_friends_list.setAdapter(friendsMyAdapter);

							// A short page means there is no more data, e.g. if countPerPages were
							// 10, a page of 7 rows marks the list as fully shown.
							if (friendsList.data.resultsList.size() < BLConstant.countPerPages) {
								my_friends_list.finishedLoad("\u5df2\u663e\u793a\u5168\u90e8");
							}
						}

						// Runs even when the response state is not "0000", so the pull indicator
						// closes in every outcome.
						pullRefreshView.finishRefresh();
					}

					@Override
					public void onFailure() {
						pullRefreshView.finishRefresh();
					}
				});
			}
		});

		my_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the load footer are ignored.
				if (view != my_friends_list.footerView) {
					// 减去头部
					int pos = position - 1;
					// Position 0 is the header, giving pos -1, which is skipped; the first topic
					// row at position 1 maps to index 0.
					if (pos >= 0 && friendsList != null) {
						FriendsList.Result result = friendsList.data.resultsList.get(pos);

						Intent intent = new Intent(FriendsOtherActivity.this, FriendsDetailActivity.class);
						intent.putExtra("topicId", result.topicId);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Loads the page at pageNumbers behind a modal progress dialog, fills the list and the post
	 * counter in the header, and advances the page only after a full page.
	 */
	private void searchTopicByUser() {
		final Dialog progressDialog = DialogBuildUtils.with().createProgressDialog(FriendsOtherActivity.this)
				.setMessage("\u6b63\u5728\u52a0\u8f7d").create();
		progressDialog.show();

		String methodUrl = "http://203.0.113.10/qujing_api/topic/findTopicInfoByPage.htm";
		ZHttpGetRequest get = ZRequestCreator.creatorGet(FriendsOtherActivity.this, methodUrl);
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("countPerPages", "" + BLConstant.countPerPages);
		get.setValue("pageNumbers", String.valueOf(pageNumbers));
		get.setValue("stateId", "0");
		get.setValue("regUserId", userId);
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String json) {
				progressDialog.dismiss();

				friendsList = BeanUtils.json2Bean(json, FriendsList.class);

				if (friendsList != null && "0000".equals(friendsList.header.state)) {
					friendsMyAdapter = new FriendsMyAdapter(FriendsOtherActivity.this, friendsList.data.resultsList);
					my_friends_list.setAdapter(friendsMyAdapter);

					if (friendsList.data.resultsList.size() < BLConstant.countPerPages) {
						my_friends_list.finishedLoad("\u5df2\u663e\u793a\u5168\u90e8");
					} else {
						// Only a full page moves to the next page, e.g. with countPerPages 10, ten
						// rows on page 1 set pageNumbers to 2.
						pageNumbers++;
					}

					// Shows the server's totalRecord, not the number of rows loaded so far.
					push_number_tv.setText("\u5171" + friendsList.data.totalRecord + "\u4e2a\u77ac\u95f4");
				} else {
					// A parse failure or non-"0000" state clears the list.
					my_friends_list.setAdapter(null);
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Posts a follow request; AppContext must already hold a signed-in user, whose regUserId is
	 * sent as the follower.
	 */
	private void focusUser() {
		final Dialog progressDialog = DialogBuildUtils.with().createProgressDialog(FriendsOtherActivity.this)
				.setMessage("\u8bf7\u7a0d\u540e").create();
		progressDialog.show();

		String methodUrl = "http://203.0.113.10/qujing_api/topic/addTopicAttnetion.htm";
		ZHttpPostRequest post = ZRequestCreator.creatorPost(FriendsOtherActivity.this, methodUrl);
		post.setPostValue("accessId", "YOUR_ACCESS_ID");
		post.setPostValue("mainRegUserId", ((AppContext) AppContext.getInstance()).user.regUserId);
		post.setPostValue("regUserId", userId);
		post.setSign("YOUR_SIGN_KEY");
		post.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String json) {
				progressDialog.dismiss();

				ResponseStatus status = BeanUtils.json2Bean(json, ResponseStatus.class);
				if (status != null && "0000".equals(status.header.state)) {
					NewDataToast.makeText(FriendsOtherActivity.this, "\u5df2\u5173\u6ce8").show();
				} else if (status != null) {
					NewDataToast.makeText(FriendsOtherActivity.this, status.header.msg).show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
			}
		});
	}
}
