/*
 * Lists the current user's orders one page at a time. getData loads the first page on startup and
 * creates the MyIndentAdapter. The list's load-more callback later fetches further pages and
 * appends them to that adapter's contentlist. pageNumbers is the shared cursor: each full page of
 * BLConstant.countPerPages results advances it. A short page, a non-"0000" state, a null parse or
 * a failed load-more request marks the list as fully loaded.
 */
package com.belvirix.dlife.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.adapter.MyIndentAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.OrderList;
import com.belvirix.dlife.net.BLConstant;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

public class OrderListActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.order_list)
	private ZDevListView order_list;
	
	/**
	 * The page to request next, starting at 1. It is incremented only after a full page arrives.
	 */
	private int pageNumbers=1;
	private OrderList orderList;
	private MyIndentAdapter adapter;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_orderlist;
	}

	@Override
	public void initData() {
		head_title.setText("订单");
		this.getData();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderListActivity.this.finish();
			}
		});
		// Load-more appends to adapter.contentlist, so it depends on getData's first page having
		// succeeded and created the adapter.
		order_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			@Override
			public void doLoadMoreData(final ZDevListView zDevListView) {
				AppContext appContext = (AppContext) AppContext.getInstance();
				ZHttpGetRequest get = ZRequestCreator.creatorGet(
						OrderListActivity.this,
						"http://203.0.113.10/qujing_api/order/findOrderByPage.htm");

				get.setValue("accessId", "YOUR_ACCESS_ID");
				get.setValue("countPerPages", BLConstant.countPerPages + "");
				// Sends the current cursor. pageNumbers changes only in onSuccess, so a failed
				// request leaves it unchanged.
				get.setValue("pageNumbers", pageNumbers + "");
				get.setValue("regUserId", appContext.user.regUserId);
				get.setSign("YOUR_SIGN_KEY");
				get.doRequest(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						OrderList orderList = BeanUtils.json2Bean(response,
								OrderList.class);
						if (orderList != null) {
							if ("0000"
									.equals(orderList.header.state)) {
								OrderListActivity.this.adapter.contentlist
										.addAll(orderList.data.resultsList);
								OrderListActivity.this.adapter
										.notifyDataSetChanged();

								// A page shorter than countPerPages is treated as the last one.
								// For example, with countPerPages 10, pages of 10, 10 and 4 rows
								// move pageNumbers from 1 to 2 to 3, and then loading stops.
								if (orderList.data.resultsList.size() < BLConstant.countPerPages) {
									order_list.finishedLoad("已显示全部");
								} else {
									pageNumbers++;
								}
							}else{
								order_list.finishedLoad("已显示全部");
							}
							
						} else {
							order_list.finishedLoad("已显示全部");
						}
					}

					@Override
					public void onFailure() {
						order_list.finishedLoad("已显示全部");
					}
				});
			}
		});

	}

	/**
	 * Fetches page pageNumbers, which is 1 at startup, and sets a new adapter built from its
	 * results. On any failure it only shows a no-orders toast, leaving the list without an
	 * adapter.
	 */
	private void getData() {
		AppContext appContext = (AppContext) AppContext.getInstance();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(this,
				"http://203.0.113.10/qujing_api/order/findOrderByPage.htm");

		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("countPerPages", BLConstant.countPerPages + "");
		get.setValue("pageNumbers", pageNumbers + "");
		get.setValue("regUserId", appContext.user.regUserId);
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// Stores the parsed response in the orderList field, whereas the load-more path
				// keeps its response in a local variable.
				orderList = BeanUtils.json2Bean(response, OrderList.class);
				if (orderList != null) {
					if ("0000".equals(orderList.header.state)) {
						adapter = new MyIndentAdapter(OrderListActivity.this,
								orderList.data.resultsList);
						order_list.setAdapter(adapter);

						// Applies the same end-of-data rule as load-more, so a short first page
						// ends loading at once.
						if (orderList.data.resultsList.size() < BLConstant.countPerPages) {
							order_list.finishedLoad("已显示全部");
						} else {
							pageNumbers++;
						}

					} else {
						NewDataToast.makeText(OrderListActivity.this,
								"当前没有订单信息...").show();
					}
				} else {
					NewDataToast.makeText(OrderListActivity.this,
							"当前没有订单信息...").show();
				}
			}

			@Override
			public void onFailure() {
				NewDataToast
						.makeText(OrderListActivity.this, "当前没有订单信息...").show();
			}
		});
	}

}
