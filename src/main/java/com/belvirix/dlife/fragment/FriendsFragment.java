/*
 * Shows topic posts in a multi-column flow list and lets the user pick which topics are listed
 * from a drop-down category list. initData creates the callback that the flow adapters use to show
 * the animated buttons, then loads all topics. Picking a row in the popup runs one of three
 * request methods. Each of them builds a fresh FriendsFlowListAdapter from a "0000" response that
 * has rows, or clears the list. The popup is built the first time it is opened and reused after
 * that, and isOpen and the arrow icon on the category button follow whether it is showing. Every
 * request sends the same pageNumbers value, which stays 1.
 */
package com.belvirix.dlife.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvirix.dlife.activity.FriendsMyActivity;
import com.belvirix.dlife.adapter.FriendsFlowListAdapter;
import com.belvirix.dlife.adapter.FriendsTypeAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.FriendsList;
import com.belvirix.dlife.custom.view.AnimButtons;
import com.belvirix.dlife.net.BLConstant;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.bean.NameValuePair;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.pullwall.MultiColumnListView;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

/**
 * 朋友圈
 */
public class FriendsFragment extends ZDevFragment {

	@BindID(id = R.id.grid_view)
	private MultiColumnListView mGridView;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_type)
	private Button head_type;
	@BindID(id = R.id.head_service)
	private ImageButton head_service;
	@BindID(id = R.id.animButtons)
	private AnimButtons animButtons;

	private FriendsFlowListAdapter flowAdapter;// 流布局的适配器
	private ListView friends_type_list;// 分类列表

	private FriendsList friendsList = null;
	
	/**
	 * Passed to every FriendsFlowListAdapter; when called, it makes animButtons visible and clicks
	 * its menu button in code.
	 */
	private FriendsFlowListAdapter.OnAnimButtonsListener listener;
	private FriendsTypeAdapter typeAdapter;
	/**
	 * Stays null until the category button is first pressed.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Set true just before the popup is shown and reset to false by its dismiss listener.
	 */
	private boolean isOpen = false;
	/**
	 * Sent as pageNumbers by all three requests; nothing in this class changes it, so only page 1
	 * is ever requested.
	 */
	private int pageNumbers = 1;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_friends;
	}

	@Override
	public void initData() {
		head_return.setVisibility(View.GONE);
		// The listener is assigned before the first request, so every adapter built from a
		// response receives it.
		listener = new FriendsFlowListAdapter.OnAnimButtonsListener() {
			@Override
			public void showButtons() {// 显示操作按钮
				animButtons.setVisibility(View.VISIBLE);
				animButtons.btn_menu.callOnClick();
			}
		};
		searchAllTopic();
	}

	@Override
	public void initViewListener() {
		head_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the popup is open, a press only dismisses it; the dismiss listener then
				// restores the arrow and clears isOpen.
				if (isOpen) {// 如果已经打开了
					popupWindow.dismiss();
				} else {
					Drawable right = getResources().getDrawable(
							R.drawable.friends_arrow_top);
					head_type.setCompoundDrawablesWithIntrinsicBounds(null,
							null, right, null);
					isOpen = true;
					// The popup and its type adapter are built once, on first opening, and kept
					// for later presses.
					if (popupWindow == null)
						buildPopupWindow();
					popupWindow.showAsDropDown(v);
				}
			}
		});
		head_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),FriendsMyActivity.class));
				
			}
		});
	}

	/**
	 * 构造popupWindow
	 */
	private void buildPopupWindow() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.friends_type_list, null);
		friends_type_list = (ListView) view
				.findViewById(R.id.friends_type_list);
		typeAdapter = new FriendsTypeAdapter(getActivity(), 1);
		friends_type_list.setAdapter(typeAdapter);
		popupWindow = new PopupWindow(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 870);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Runs on every dismissal, including the one after an item tap, so the arrow and isOpen
		// always return to the closed state.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable right = getResources().getDrawable(
						R.drawable.friends_arrow_bottom);
				head_type.setCompoundDrawablesWithIntrinsicBounds(null, null,
						right, null);
				isOpen = false;
			}
		});
		friends_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the row that is already selected makes no request; the popup just
				// closes.
				if (typeAdapter.currentSelectIndex != position) {// 如果选择的不是当前的选项
					typeAdapter.currentSelectIndex = position;
					typeAdapter.notifyDataSetChanged();
					NameValuePair value = typeAdapter.nvlist.get(position);
					// The tapped row's value becomes the category button's label.
					head_type.setText((String) value.value);
					// Positions 2 to 6 map to type ids 0 to 4, that is, the position minus 2, so
					// tapping position 4 loads type 2. A position past 6 changes the label but
					// makes no request.
					switch (position) {// 如果点击的是 0 ，说明是全部 这个时候加载的是全部的数据
					case 0:
						searchAllTopic();
						break;
					case 1:
						searchTopicByAttention();
						break;
					case 2:
						searchTopicByType(0);
						break;
					case 3:
						searchTopicByType(1);
						break;
					case 4:
						searchTopicByType(2);
						break;
					case 5:
						searchTopicByType(3);
						break;
					case 6:
						searchTopicByType(4);
						break;
					}
				}
				// Closes the popup after every tap, whether or not the selection changed.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 根据话题分类请求网络获取数据
	 * @param typeId 话题类型
	 */
	private void searchTopicByType(int typeId) {
		// Each request owns its local dialog, so a callback dismisses only the dialog of its own
		// request.
		final Dialog progressDialog = DialogBuildUtils.with()
				.createProgressDialog(getActivity()).setMessage("正在加载")
				.create();
		progressDialog.show();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity(),
				"http://203.0.113.1/qujing_api/topic/findTopicInfoByPage.htm");
		get.setValue("accessId", "ACCESS_ID_PLACEHOLDER");
		get.setValue("countPerPages", BLConstant.countPerPages + "");
		get.setValue("pageNumbers", String.valueOf(pageNumbers));
		get.setValue("typeId", String.valueOf(typeId));// 标识话题类型
		get.setValue("stateId", "0");
		AppContext app = (AppContext) AppContext.getInstance();
		// cellId is sent only when the user has a house record; otherwise the cell filter is left
		// out.
		if (app.userHouse != null)
			get.setValue("cellId", app.userHouse.cellId);
		get.setSign("SIGN_KEY_PLACEHOLDER");
		get.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				friendsList = BeanUtils.json2Bean(response, FriendsList.class);
				// Only a "0000" state with at least one row installs a new adapter; an empty list
				// or any other state sets a null adapter, so the old posts disappear and a toast
				// explains why.
				if ("0000".equals(friendsList.header.state)) {
					if (friendsList.data.resultsList.size() > 0) {
						friendsList = BeanUtils.json2Bean(response,
								FriendsList.class);
						flowAdapter = new FriendsFlowListAdapter(getActivity(),
								friendsList, listener);
						mGridView.setAdapter(flowAdapter);
					} else {
						mGridView.setAdapter(null);
						NewDataToast.makeText(getActivity(), "暂未有记录").show();
					}
				} else {
					mGridView.setAdapter(null);
					NewDataToast.makeText(getActivity(), "网络错误").show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				// A failed request also empties the list, not just the dialog.
				mGridView.setAdapter(null);
				NewDataToast.makeText(getActivity(), "网络错误").show();
			}
		});

	}

	/**
	 * 请求自己关注的话题对应的数据
	 */
	private void searchTopicByAttention() {
		final Dialog progressDialog = DialogBuildUtils.with()
				.createProgressDialog(getActivity()).setMessage("正在加载")
				.create();
		progressDialog.show();
		AppContext app = (AppContext) AppContext.getInstance();
		// Queries a separate endpoint that filters by the user's regUserId instead of by type and
		// cell.
		ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity(),
				"http://203.0.113.1/qujing_api/topic/findTopicInfoByAttention.htm");
		get.setValue("accessId", "ACCESS_ID_PLACEHOLDER");
		get.setValue("countPerPages", BLConstant.countPerPages + "");
		get.setValue("pageNumbers", String.valueOf(pageNumbers));
		get.setValue("stateId", "0");
		// This request needs app.user to be set, because its regUserId is read directly.
		get.setValue("regUserId", app.user.regUserId);
		get.setSign("SIGN_KEY_PLACEHOLDER");
		get.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				friendsList = BeanUtils.json2Bean(response, FriendsList.class);
				if ("0000".equals(friendsList.header.state)) {
					if (friendsList.data.resultsList.size() > 0) {
						friendsList = BeanUtils.json2Bean(response,
								FriendsList.class);
						flowAdapter = new FriendsFlowListAdapter(getActivity(),
								friendsList, listener);
						mGridView.setAdapter(flowAdapter);
					} else {
						mGridView.setAdapter(null);
						NewDataToast.makeText(getActivity(), "暂未有记录").show();
					}
				} else {
					mGridView.setAdapter(null);
					NewDataToast.makeText(getActivity(), "网络错误").show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				mGridView.setAdapter(null);
				NewDataToast.makeText(getActivity(), "网络错误").show();
			}
		});
	}

	/**
	 * 获取全部的话题
	 */
	private void searchAllTopic() {
		final Dialog progressDialog = DialogBuildUtils.with()
				.createProgressDialog(getActivity()).setMessage("正在加载")
				.create();
		progressDialog.show();
		// Sends only the paging and state filters, with no type, cell or user, so every topic is
		// listed.
		ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity(),
				"http://203.0.113.1/qujing_api/topic/findTopicInfoByPage.htm");
		get.setValue("accessId", "ACCESS_ID_PLACEHOLDER");
		get.setValue("countPerPages", BLConstant.countPerPages + "");
		get.setValue("pageNumbers", String.valueOf(pageNumbers));
		get.setValue("stateId", "0");
		get.setSign("SIGN_KEY_PLACEHOLDER");
		get.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				friendsList = BeanUtils.json2Bean(response, FriendsList.class);
				// Handles the response the same way as the type and attention queries, including
				// clearing the list when there are no rows.
				if ("0000".equals(friendsList.header.state)) {
					if (friendsList.data.resultsList.size() > 0) {
						friendsList = BeanUtils.json2Bean(response,
								FriendsList.class);
						flowAdapter = new FriendsFlowListAdapter(getActivity(),
								friendsList, listener);
						mGridView.setAdapter(flowAdapter);
					} else {
						mGridView.setAdapter(null);
						NewDataToast.makeText(getActivity(), "暂未有记录").show();
					}
				} else {
					mGridView.setAdapter(null);
					NewDataToast.makeText(getActivity(), "网络错误").show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				mGridView.setAdapter(null);
				NewDataToast.makeText(getActivity(), "网络错误").show();
			}
		});
	}

}
