/*
 * Shows the current user's express delivery history in a pull-to-refresh list. initData shows a
 * progress dialog and requests page 1 with 20 entries per page, and onRefresh repeats the same
 * request when the user pulls down. Both replies take the same path. A non-JSON or unparsable
 * reply shows a load-failure toast, and a header state other than "0000" shows the server's
 * message. A success either creates the adapter on first data or swaps in the new list and
 * notifies the adapter. The adapter and history fields are shared by both paths.
 */
package com.belvirix.dlife.fragment;

import android.app.Dialog;

import com.belvirix.dlife.adapter.EMSHistoryListAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.EMSHistory;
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
import com.lanrilor.util.StringUtils;

public class EMSHistoryFragment extends ZDevFragment {

	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id = R.id.listView)
	private ZDevListView listView;
	/**
	 * Created by whichever request succeeds first; later replies reuse it by replacing its list.
	 */
	private EMSHistoryListAdapter adapter;
	/**
	 * The most recent parsed reply; every parsable reply overwrites it, including ones with a
	 * failing state.
	 */
	private EMSHistory history;
	/**
	 * Opened in initData and closed when the initial request succeeds or fails.
	 */
	private Dialog proDialog;
	
	@Override
	public int initLayoutView() {
		return R.layout.fragment_emshistroy;
	}

	@Override
	public void initData() {
		proDialog = DialogBuildUtils.with().createProgressDialog(getActivity())
				.setMessage("正在加载").create();
		proDialog.show();
		AppContext app = (AppContext) AppContext.getInstance();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity(),
				"http://203.0.113.10/qujing_api/express/findExpressHistory.htm");
		// Both this request and the refresh ask for page 1 only, so the list holds a single page
		// of up to 20 entries as returned.
		get.setValue("countPerPages", "20");
		get.setValue("pageNumbers", "1");
		get.setValue("regUserId", app.user.regUserId);
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// Dismissed before the reply is checked, so the dialog closes whatever the reply
				// holds.
				proDialog.dismiss();
				if (StringUtils.isNoEmptyAndIsJson(response)) {
					history = BeanUtils.json2Bean(response, EMSHistory.class);
					if (history != null) {
						if ("0000".equals(history.header.state)) {
							if (adapter == null) {
								adapter = new EMSHistoryListAdapter(
										getActivity(), history.data.resultsList);
								listView.setAdapter(adapter);
								// Marks the list as fully loaded because no further page is ever
								// fetched; the refresh path does not repeat this call.
								listView.finishedLoad("已显示全部");
							} else {
								// Swapping the list in place keeps the same adapter bound to
								// listView.
								adapter.list = history.data.resultsList;
								adapter.notifyDataSetChanged();
							}
						} else {
							NewDataToast
									.makeText(getActivity(), history.header.msg)
									.show();
						}
					} else {
						NewDataToast.makeErrorText(getActivity(), "加载失败")
								.show();
					}
				} else {
					NewDataToast.makeErrorText(getActivity(), "加载失败").show();
				}
			}

			@Override
			public void onFailure() {
				// A failure also closes the dialog, so the screen does not stay covered by it.
				proDialog.dismiss();
				NewDataToast.makeErrorText(getActivity(), "加载失败").show();
			}
		});

	}

	@Override
	public void initViewListener() {
		pullRefreshView
				.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

					@Override
					public void onRefresh() {
						AppContext app = (AppContext) AppContext.getInstance();
						ZHttpGetRequest get = ZRequestCreator.creatorGet(
								getActivity(), "http://203.0.113.10/qujing_api/express/findExpressHistory.htm");
						get.setValue("countPerPages", "20");
						get.setValue("pageNumbers", "1");
						get.setValue("regUserId", app.user.regUserId);
						get.setValue("accessId", "YOUR_ACCESS_ID");
						get.setSign("YOUR_SIGN_KEY");
						get.doRequest(new ResponseListener() {

							@Override
							public void onSuccess(String response) {
								if (StringUtils.isNoEmptyAndIsJson(response)) {
									proDialog.dismiss();
									history = BeanUtils.json2Bean(response,
											EMSHistory.class);
									if (history != null) {
										if ("0000".equals(history.header.state)) {
											if (adapter == null) {
												adapter = new EMSHistoryListAdapter(
														getActivity(),
														history.data.resultsList);
												listView.setAdapter(adapter);
											} else {
												adapter.list = history.data.resultsList;
												adapter.notifyDataSetChanged();
											}
										} else {
											NewDataToast
													.makeText(getActivity(),
															history.header.msg)
													.show();
										}
									} else {
										NewDataToast.makeErrorText(
												getActivity(), "加载失败").show();
									}
								} else {
									NewDataToast.makeErrorText(getActivity(),
											"加载失败").show();
								}
								// Runs after every branch of the success handler, so the pull
								// indicator stops whatever the reply held.
								pullRefreshView.finishRefresh();
							}

							@Override
							public void onFailure() {
								// A network failure stops the refresh animation as well.
								pullRefreshView.finishRefresh();
								NewDataToast.makeErrorText(getActivity(), "加载失败").show();
							}
						});
					}
				});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the existing rows when the user returns to the screen; before the first
		// successful load there is no adapter to notify.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
