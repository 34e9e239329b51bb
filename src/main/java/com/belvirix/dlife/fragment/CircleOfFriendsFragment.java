/*
 * Shows a paged feed of friend posts in a pull-to-refresh list, and lets the user reply to one
 * post from an inline input bar. Each load runs through BBKFriendsService inside an AsyncExecutor.
 * The background step stores the response in a task-local field, and the foreground step reads it
 * to update friendsData, the shared adapter and the list's end-of-data state. The initial load,
 * refresh, load-more and reply paths all share friendsData, adapter, pageNumbers, position and
 * topicId. listViewscroll must run before the commit button is used, so that position and topicId
 * point at the post being replied to.
 */
package com.belvirix.dlife.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.dlife.activity.PopularityFriendsActivity;
import com.belvirix.dlife.activity.FriendsAddActivity;
import com.belvirix.dlife.adapter.FriendListViewAdapterTwo;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BBKFriends;
import com.belvirix.dlife.bean.BBKResult;
import com.belvirix.dlife.net.BBKFriendsService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.StringUtils;

public class CircleOfFriendsFragment extends ZDevFragment {

	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.activity_list)
	private ZDevListView activity_list;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.hf_et)
	private LinearLayout hf_et;
	@BindID(id = R.id.huf_etext)
	private EditText huf_etext;
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;
	@BindID(id = R.id.count)
	private TextView count;
	@BindID(id = R.id.renqi_btn)
	private TextView renqi_btn;
	@BindID(id = R.id.post_btn)
	private TextView post_btn;
	/**
	 * Set by listViewscroll and sent with each reply; together with position it identifies the
	 * post that the reply bar targets.
	 */
	private String topicId;// 话题ID

	/**
	 * Page size sent to the server. The list compares each page against the literal 20 to decide
	 * whether it was the last page, so the two values must stay equal.
	 */
	private int countPerPages = 20;

	/**
	 * 1-based page index; a full load or a refresh resets it to 1, and each load-more increments
	 * it.
	 */
	private int pageNumbers = 1;

	private BBKFriends friendsData = null;

	private FriendListViewAdapterTwo adapter = null;

	/**
	 * Index into friendsData.data.resultsList of the post being replied to; set by listViewscroll.
	 */
	private int position;
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_circleoffriends;
	}

	@Override
	public void initData() {

		head_title.setText("社区朋友圈");

		head_return.setVisibility(View.GONE);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The dialog is rebuilt on every start, and getData then reloads page 1, so each time the
		// fragment starts it refetches the first page.
		progressDialog = DialogBuildUtils.with()
				.createProgressDialog(getActivity()).setMessage("正在加载")
				.create();
		progressDialog.setCanceledOnTouchOutside(false);
		getData();

	}

	private void getData() {
		// A full load replaces the whole list, so paging restarts at the first page.
		pageNumbers = 1;
		progressDialog.show();
		new AsyncExecutor() {
			private BBKFriends temp_friends;

			@Override
			public void doForegroundTask(Message status) {
				progressDialog.dismiss();
				// A null response or a header state other than "0000" counts as failure;
				// friendsData is left as it was.
				if (null == temp_friends
						|| !temp_friends.header.state.equals("0000")) {
					NewDataToast
							.makeErrorText(CircleOfFriendsFragment.this
									.getActivity(), "加载失败").show();

					return;
				} else if ("0".equals(temp_friends.data.totalPage)
						|| temp_friends.data.resultsList.size() <= 0) {

					// Reached when the server reports zero pages or an empty list; existing rows
					// and friendsData are untouched and only a hint dialog is shown.
					DialogBuildUtils.with()
							.createHintDialog(getActivity())
							.setTitle("提示:")
							.setMessage("当前没有朋友圈内容,赶快成为第一个发帖的人吧。")
							.setLeftButton("确定", null).create().show();
				} else {
					// friendsData now owns the list the adapter displays; later appends and the
					// optimistic replies mutate this same list.
					friendsData = temp_friends;
					count.setText("共" + friendsData.data.totalRecord + "条朋友圈动态");
					if (null == adapter) {
						adapter = new FriendListViewAdapterTwo(
								CircleOfFriendsFragment.this,
								friendsData.data.resultsList);
						activity_list.setAdapter(adapter);
						// A page shorter than 20 means there is nothing more to load: for example,
						// 13 rows on page 1 marks the list as fully shown.
						if (friendsData.data.resultsList.size() < 20) {
							activity_list.finishedLoad("已显示全部");
						}
					} else {
						adapter.listItems = friendsData.data.resultsList;
						adapter.notifyDataSetChanged();

						if (friendsData.data.resultsList.size() < 20) {
							activity_list.finishedLoad("已显示全部");
						} else {
							// Re-enables load-more in case an earlier, shorter result had marked
							// the list as finished.
							activity_list.continueListener();
						}

					}
				}

			}

			@Override
			public Message doBackgroundTask() {
				BBKFriendsService service;
				try {
					AppContext appContext = (AppContext) AppContext
							.getInstance();
					service = new BBKFriendsService();
					// cellId is passed as null when the user has no house bound; user.regUserId is
					// read without a check, so a logged-in user is required.
					temp_friends = service.getFriendsInfoList(countPerPages,
							pageNumbers, appContext.userHouse == null ? null : appContext.userHouse.cellId,
							appContext.user.regUserId);
				} catch (NetConnectErrorException e) {
					// On a network error temp_friends stays null, which the foreground step turns
					// into the failure toast.
					e.showErrorToast();
				}

				// The returned Message carries no data; the outcome is read from temp_friends.
				return new Message();
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		activity_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Any scroll-state change closes the reply bar, shows MainActivity's footer again
				// and hides the keyboard, undoing what listViewscroll opened; the host activity
				// must be a MainActivity.
				hf_et.setVisibility(View.GONE);
				MainActivity activity = (MainActivity) getActivity();
				activity.main_linearlayout_footer.setVisibility((View.VISIBLE));
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(huf_etext.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		commit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty input is ignored and nothing is sent.
				if (!StringUtils.isEmpty(huf_etext.getText().toString())) {
					final AppContext appContext = (AppContext) AppContext
							.getInstance();
					// The reply is added to the post's replyList and shown before the server
					// answers. Each failure path below removes the last entry of that list to undo
					// it.
					BBKFriends.ReplyList reply = friendsData.new ReplyList();
					reply.nickName = appContext.user.nickName;
					reply.replyContent = huf_etext.getText().toString();
						friendsData.data.resultsList.get(position).replyList
								.add(reply);
					adapter.listItems = friendsData.data.resultsList;
					adapter.notifyDataSetChanged();
					new AsyncExecutor() {
						BBKResult result;

						@Override
						public void doForegroundTask(Message status) {
							// arg1 is set to 1 only when the network call threw.
							if (status.arg1 == 1) {
								friendsData.data.resultsList.get(position).replyList
										.remove(friendsData.data.resultsList
												.get(position).replyList.size() - 1);
								adapter.listItems = friendsData.data.resultsList;
								adapter.notifyDataSetChanged();
								NewDataToast.makeText(
										CircleOfFriendsFragment.this
												.getActivity(), "发送失败")
										.show();

							} else {
								// On success the added reply stays, and the input is cleared and
								// hidden.
								if (result!=null&&result.header.state.equals("0000")) {
									huf_etext.setText("");
									hf_et.setVisibility(View.GONE);
								}else{
									// A null result shows a generic message and an error state
									// shows the server's own message; both then roll back the
									// added reply.
									NewDataToast.makeText(
											CircleOfFriendsFragment.this
													.getActivity(), result == null ? "发送失败" : result.header.msg)
											.show();
									friendsData.data.resultsList.get(position).replyList
									.remove(friendsData.data.resultsList
											.get(position).replyList.size() - 1);
							adapter.listItems = friendsData.data.resultsList;
							adapter.notifyDataSetChanged();
								}

							}

						}

						@Override
						public Message doBackgroundTask() {
							Message message = new Message();
							BBKFriendsService service;
							try {
								service = new BBKFriendsService();

								result = service.addTopicReply(topicId,
										appContext.user.regUserId,
										huf_etext.getText().toString());

							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								message.arg1 = 1;
							}

							return message;
						}
					}.execute();
				}

			}
		});

		renqi_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 startActivity(new Intent(getActivity(),
						 PopularityFriendsActivity.class));
			}
		});

		post_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), FriendsAddActivity.class));

			}
		});

		activity_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {

			@Override
			public void doLoadMoreData(ZDevListView layout) {
				// Advances to the next page before requesting it; rows from that page are appended
				// to friendsData's list rather than replacing it.
				pageNumbers++;
				new AsyncExecutor() {
					private BBKFriends temp_friends;

					@Override
					public void doForegroundTask(Message status) {
						// Failed or empty pages are ignored without a message; a page of fewer
						// than 20 rows ends loading.
						if (temp_friends != null && temp_friends.header.state.equals("0000")
								&& temp_friends.data.resultsList.size() > 0) {
							friendsData.data.resultsList.addAll(temp_friends.data.resultsList);
							adapter.listItems = friendsData.data.resultsList;
							adapter.notifyDataSetChanged();
							if (temp_friends.data.resultsList.size() < 20) {
								activity_list.finishedLoad("已显示全部");
							}
						}
					}

					@Override
					public Message doBackgroundTask() {
						try {
							AppContext appContext = (AppContext) AppContext.getInstance();
							temp_friends = new BBKFriendsService().getFriendsInfoList(countPerPages,
									pageNumbers, appContext.userHouse == null ? null : appContext.userHouse.cellId, appContext.user.regUserId);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return new Message();
					}
				}.execute();
			}
		});

		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh reloads page 1 without showing the progress dialog.
				pageNumbers = 1;
				new AsyncExecutor() {
					private BBKFriends temp_friends;

					@Override
					public void doForegroundTask(Message status) {

						// On failure or an empty list the current content stays as it is.
						if (null == temp_friends
								|| !temp_friends.header.state.equals("0000")
								|| temp_friends.data.resultsList.size() <= 0) {

						} else {
							friendsData = temp_friends;
							count.setText("共" + friendsData.data.totalRecord
									+ "条朋友圈动态");
							if (null == adapter) {
								adapter = new FriendListViewAdapterTwo(
										CircleOfFriendsFragment.this,
										friendsData.data.resultsList);
								activity_list.setAdapter(adapter);
								if (friendsData.data.resultsList.size() < 20) {
									activity_list.finishedLoad("已显示全部");
								}
							} else {
								adapter.listItems = friendsData.data.resultsList;
								adapter.notifyDataSetChanged();
								if (friendsData.data.resultsList.size() < 20) {
									activity_list.finishedLoad("已显示全部");
								} else {
									activity_list.continueListener();
								}
								// The success toast appears only when an adapter already existed,
								// that is, when content already on screen was refreshed.
								NewDataToast.makeSuccessText(
										CircleOfFriendsFragment.this
												.getActivity(), "刷新成功").show();

							}
						}
						// finishRefresh runs on every outcome, so the pull indicator is closed
						// whether or not new data arrived.
						pullRefreshView.finishRefresh();
					}

					@Override
					public Message doBackgroundTask() {
						BBKFriendsService service;
						try {
							AppContext appContext = (AppContext) AppContext
									.getInstance();
							service = new BBKFriendsService();
							temp_friends = service.getFriendsInfoList(
									countPerPages, pageNumbers,
									appContext.userHouse == null ? null : appContext.userHouse.cellId,
									appContext.user.regUserId);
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
	 * Opens the reply bar for the row at position. It stores position and topicId for the commit
	 * handler, toggles MainActivity's footer, forces the keyboard up and scrolls the list to that
	 * row. friendsData must already be loaded, because the log line indexes its list.
	 */
	public void listViewscroll(int position, String topicId) {
		this.position = position;
		Log.i("TAG",position+""+friendsData.data.resultsList.get(position).replyList.size());
		this.topicId = topicId;
		MainActivity activity = (MainActivity) getActivity();
		activity.toggleFooter();
		hf_et.setFocusable(true);
		hf_et.requestFocusFromTouch();
		hf_et.setFocusableInTouchMode(true);
		hf_et.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(huf_etext, InputMethodManager.SHOW_FORCED);
		activity_list.setSelection(position);
		hf_et.setVisibility(View.VISIBLE);

	}

}
