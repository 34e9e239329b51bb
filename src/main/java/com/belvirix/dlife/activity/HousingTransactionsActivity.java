/*
 * Lists business entries for one of three categories (typeId "0", "1" or "2") in pages of 20,
 * fetched through BBKBorrowService in AsyncExecutor's background task and applied in its
 * foreground callback. getData loads the current page into houst and creates or updates the shared
 * adapter. Pull-to-refresh fetches page 1 into a temporary object and swaps it in only on a
 * non-empty success, while doLoadMoreData advances pageNumbers and appends the next page to
 * houst's list. onClick_btn switches category and restarts at page 1. Row taps open
 * OnlineBuyActivity with a detail URL built from the row's businessId.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.adapter.HousingListViewAdapter;
import com.belvirix.dlife.bean.BBKHoust;
import com.belvirix.dlife.net.BBKBorrowService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;

public class HousingTransactionsActivity extends ZDevActivity implements ZDevListView.onLoadMoreListener {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;

	/**
	 * Category filter sent with every fetch and passed on to the posting screen.
	 */
	private String typeId = "0";
	private BBKHoust houst;
	private int pageNumbers = 1;
	/**
	 * Page size sent as text; the literal 20 in the end-of-data checks must match it.
	 */
	private String countPerPages = "20";

	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id = R.id.activity_list)
	private ZDevListView activity_list;
	@BindID(id = R.id.head_service)
	private TextView head_service;

	/**
	 * One dialog, built in initData before the first getData, is reused by every getData call.
	 */
	private Dialog progressDialog;
	private HousingListViewAdapter adapter = null;

	@Override
	public int initLayoutView() {

		return R.layout.activity_housingtransac;
	}

	@Override
	public void initData() {
		head_service.setText("\u53d1\u5e03");
		head_title.setText("\u4e1a\u4e3b\u53d1\u5e03");

		progressDialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("\u6b63\u5728\u52a0\u8f7d").create();
		progressDialog.setCanceledOnTouchOutside(false);

		getData();
	}

	// 查询数据
	private void getData() {
		progressDialog.show();
		new AsyncExecutor() {
			@Override
			public void doForegroundTask(Message status) {
				// If the fetch threw, houst is still null (or unchanged), so only the dialog
				// closes.
				progressDialog.dismiss();
				activity_list.setVisibility(View.VISIBLE);
				if (houst != null && houst.header.state.equals("0000") && houst.data.resultsList.size() > 0) {
					// The adapter is created once; later loads swap its resultsList and notify it.
					if (adapter == null) {
						adapter = new HousingListViewAdapter(HousingTransactionsActivity.this, houst.data.resultsList);
						activity_list.setAdapter(adapter);
					} else {
						adapter.resultsList = houst.data.resultsList;
						adapter.notifyDataSetChanged();
					}

					NewDataToast.makeSuccessText(HousingTransactionsActivity.this, "\u52a0\u8f7d\u6210\u529f").show();

					// Fewer than 20 rows ends paging; a full page calls continueListener to
					// re-enable load-more, e.g. after a category switch had finished it.
					if (houst.data.resultsList.size() < 20) {
						activity_list.finishedLoad("\u5df2\u663e\u793a\u5168\u90e8");
					} else {
						activity_list.continueListener();
					}
				} else if (houst != null && houst.header.state.equals("0000") && houst.data.resultsList.size() == 0) {
					activity_list.setVisibility(View.GONE);
					NewDataToast.makeText(HousingTransactionsActivity.this, "\u6682\u65e0\u6570\u636e").show();
				}
			}

			@Override
			public Message doBackgroundTask() {
				try {
					BBKBorrowService borrowService = new BBKBorrowService();
					// On a network error the exception's toast is shown and houst keeps its
					// previous value.
					houst = borrowService.getfindBusinessInfoByPage(countPerPages, pageNumbers, typeId);

				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				Message message = new Message();
				message.arg1 = 1;
				return message;
			}
		}.execute();
	}

	public void onClick_btn(View view) {
		// Clearing houst means a failed fetch shows nothing from the old category, and load-more
		// cannot append to it.
		pageNumbers = 1;
		switch (view.getId()) {
		case R.id.radio_btn_one:
			typeId = "0";
			houst = null;
			getData();
			break;
		case R.id.radio_btn_two:
			typeId = "1";
			houst = null;
			getData();
			break;
		case R.id.radio_btn_three:
			typeId = "2";
			houst = null;
			getData();
			break;
		}
	}

	@Override
	public void initViewListener() {
		activity_list.setOnLoadMoreListener(this);
		// 下拉刷新
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncExecutor() {
					// Kept separate so the current data stays in place unless the refresh
					// succeeds.
					private BBKHoust houst_temp;

					@Override
					public void doForegroundTask(Message status) {
						pullRefreshView.finishRefresh();

						if (houst_temp != null && houst_temp.header.state.equals("0000") && houst_temp.data.resultsList.size() > 0) {
							// Refresh results apply only once an adapter exists; before the first
							// successful load they are dropped.
							if (adapter != null) {
								houst = houst_temp;
								pageNumbers = 1;
								NewDataToast.makeSuccessText(HousingTransactionsActivity.this, "\u5237\u65b0\u6210\u529f").show();
								adapter.resultsList = houst_temp.data.resultsList;
								adapter.notifyDataSetChanged();

								if (houst_temp.data.resultsList.size() < 20) {
									activity_list.finishedLoad("\u5df2\u663e\u793a\u5168\u90e8");
								} else {
									activity_list.continueListener();
								}
							} else if (houst_temp != null && houst_temp.header.state.equals("0000") && houst_temp.data.resultsList.size() == 0) {
								NewDataToast.makeText(HousingTransactionsActivity.this, "\u6682\u65e0\u6570\u636e").show();
							}
						}

					}

					@Override
					public Message doBackgroundTask() {
						try {
							BBKBorrowService borrowService = new BBKBorrowService();
							// Refresh always asks for page 1 and resets pageNumbers to 1 on
							// success.
							houst_temp = borrowService.getfindBusinessInfoByPage(countPerPages, 1, typeId);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						Message message = new Message();
						message.arg1 = 1;
						return message;
					}
				}.execute();

			}
		});
		activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no header, so position indexes the adapter's data directly.
				if (position < adapter.resultsList.size()) {
					Intent intent = new Intent(HousingTransactionsActivity.this, OnlineBuyActivity.class);
					intent.putExtra("head_name", "\u4ea4\u6613\u8be6\u60c5");
					intent.putExtra("url",
							"http://203.0.113.10/qujing_api/app" + "/businessDetail.htm?accessId=YOUR_ACCESS_ID&businessId=" + adapter.resultsList.get(position).businessId);
					startActivity(intent);
				}

			}
		});
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HousingTransactionsActivity.this, PostTransactionActivity.class);
				intent.putExtra("typeId", typeId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void doLoadMoreData(ZDevListView layout) {

		// Incremented before the request because the background task reads pageNumbers.
		pageNumbers++;

		new AsyncExecutor() {
			private BBKHoust temp_houst;

			@Override
			public void doForegroundTask(Message status) {

				// New rows are appended only when a base list exists and the page is a non-empty
				// success.
				if (houst != null && temp_houst != null && temp_houst.header.state.equals("0000") && temp_houst.data.resultsList.size() > 0) {

					houst.data.resultsList.addAll(temp_houst.data.resultsList);
					adapter.resultsList = houst.data.resultsList;
					adapter.notifyDataSetChanged();

					// A short page, e.g. 12 rows, marks the list as fully shown.
					if (temp_houst.data.resultsList.size() < 20) {
						activity_list.finishedLoad("\u5df2\u663e\u793a\u5168\u90e8");
					}
				}

			}

			@Override
			public Message doBackgroundTask() {
				try {
					BBKBorrowService borrowService = new BBKBorrowService();
					temp_houst = borrowService.getfindBusinessInfoByPage(countPerPages, pageNumbers, typeId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				Message message = new Message();
				message.arg1 = 1;
				return message;
			}
		}.execute();
	}
}
