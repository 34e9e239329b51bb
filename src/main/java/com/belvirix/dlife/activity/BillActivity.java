/*
 * Shows the current house's bills of one type as a list, and lets the user pay a tapped bill; the
 * type comes from the typeId extra. The list sits under a header that shows the unpaid count and
 * the unpaid total. initData builds the header and calls getData, and the pull-to-refresh listener
 * and the two filter buttons query the same paged endpoint again. Each successful load replaces
 * the adapter's list rather than appending to it. Tapping a row asks for confirmation and stores
 * the row in payResult; doCreateOrder then fetches payment parameters for AlipayUtils.doPay. The
 * outcome comes back through mHandler, which uses payResult to mark that row paid.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.dlife.adapter.BillListViewAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BillList;
import com.belvirix.dlife.bean.Header;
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

/**
 * 我的账单
 */
public class BillActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;// 头部返回按钮
	@BindID(id = R.id.head_title)
	private TextView head_title;// 头部标题
	@BindID(id = R.id.bill_list)
	private ZDevListView bill_lisView;// 账单列表
	@BindID(id = R.id.kaifa_img)
	private ImageView kaifa_img;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;

	/**
	 * Created fresh for each order request in doCreateOrder; it is dismissed when a step fails or
	 * in mHandler once the payment result arrives.
	 */
	private Dialog progressDialog;

	/**
	 * Sent as the page size; a response with fewer rows than this is taken as the last page.
	 */
	private int countPerPages = 20;// 页面显示数量
	/**
	 * Sent as the page index, and nothing in this class changes it, so every request asks for page
	 * 1.
	 */
	private int pageNumbers = 1;// 页面次数
	/**
	 * Replaced in initData by the intent's typeId extra, which also picks the header title.
	 */
	private String typeId = "0"; // 0：物业费账单；1：停车费账单；2：燃气费账单。
	// 默认查询全部数据；0：表示未付款，1：表示已付款。
	private String stateId = null;

	/**
	 * Loading dialog shown by getData; the refresh success path dismisses it as well.
	 */
	private Dialog dialog;

	private BillListViewAdapter adapter;

	private LinearLayout contentView;
	private TextView price;
	private TextView cunt;
	/**
	 * Last parsed list response, overwritten by each successful load or refresh.
	 */
	private BillList billList;
	/**
	 * Row chosen for payment; mHandler sets its stateId to "1" on a "9000" status, which changes
	 * that same object inside the adapter's list.
	 */
	private BillList.ResultsList payResult;

	@Override
	public int initLayoutView() {
		return R.layout.activity_bill;
	}

	@Override
	public void initData() {

		dialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载...").create();

		Intent intent = getIntent();
		typeId = intent.getStringExtra("typeId");

		// A typeId other than "0", "1" or "2" leaves the title unset, and only property bills hide
		// kaifa_img.
		if (typeId.equals("0")) {
			head_title.setText("物业费账单");
			kaifa_img.setVisibility(View.GONE);
		} else if (typeId.equals("1")) {
			head_title.setText("停车费账单");
		} else if (typeId.equals("2")) {
			head_title.setText("燃气费账单");
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as the list header, so the header takes list
		// position 0 and item clicks must subtract one.
		contentView = (LinearLayout) layoutInflater.inflate(
				R.layout.bill_list_head, null);

		cunt = (TextView) contentView.findViewById(R.id.cunt);
		price = (TextView) contentView.findViewById(R.id.price);
		TextView house_tv = (TextView) contentView.findViewById(R.id.house_tv);
		RoundImageView avatar = (RoundImageView) contentView
				.findViewById(R.id.avatar);

		AppContext appContext = (AppContext) AppContext.getInstance();
		// The four name parts are joined with no separators between them.
		house_tv.setText(appContext.userHouse.cellName
				+ appContext.userHouse.regionName
				+ appContext.userHouse.buildingName
				+ appContext.userHouse.numberName);
		// The avatar is loaded only when the photo URL is non-empty; otherwise it keeps the
		// layout's own image.
		if (!StringUtils.isEmpty(appContext.user.photoFull)) {
			ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.load_zhong)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(appContext.user.photoFull).into(avatar).start();
		}
		// The header is added before getData can set the adapter, because older ListView versions
		// reject addHeaderView after setAdapter.
		bill_lisView.addHeaderView(contentView);
		getData();
	}

	/** 联网获取数据 */
	private void getData() {
		// Shown on every call, including each filter switch from billonClick.
		dialog.show();
		AppContext appContext = (AppContext) AppContext.getInstance();
		ZHttpGetRequest request = ZRequestCreator
				.creatorGet(this,
						"http://203.0.113.10/qujing_api/bill/findBillDetailsByPage.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("countPerPages", countPerPages + "");
		request.setValue("pageNumbers", pageNumbers + "");
		// 按状态筛选
		if (stateId != null) {
			request.setValue("stateId", stateId);
		}
		request.setValue("typeId", typeId);
		request.setValue("numberId", appContext.userHouse.numberId);
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				// 解析返回的数据包
				billList = BeanUtils.json2Bean(response, BillList.class);
				// Only a parsed response whose header state is "0000" updates the view; any other
				// reply just closes the dialog, with no message.
				if (billList != null
						&& billList.header.state.equals("0000")) {
					cunt.setText(billList.data.totalMap.nopaycount);
					price.setText(billList.data.totalMap.totalnopay);

					// 数据适配器
					if (adapter == null) {
						adapter = new BillListViewAdapter(BillActivity.this,
								billList.data.resultsList);
						bill_lisView.setAdapter(adapter);
					} else {
						// Replaces the list instead of appending to it, since the page number
						// always stays at 1.
						adapter.resultsList = billList.data.resultsList;
						adapter.notifyDataSetChanged();
					}
					// 不足一页时结束加载
					if (billList.data.resultsList.size() < countPerPages) {
						if (billList.data.resultsList.size() == 0) {
							bill_lisView.finishedLoad("暂无账单记录");
						} else {
							bill_lisView.finishedLoad("已显示全部");
						}
					}
				}
			}

			@Override
			public void onFailure() {
				dialog.dismiss();
				NewDataToast.makeText(BillActivity.this, "加载失败，请重试...").show();
			}
		});
	}

	/** 顶部两个按钮点击事件 */
	public void billonClick(View v) {
		// Each button sets stateId and reloads; a null stateId leaves the parameter out of the
		// request. The filter also stays in force for later pull refreshes.
		switch (v.getId()) {
		// 全部账单
		case R.id.all_bill:
			stateId = null;
			getData();
			break;
		// 未付款账单
		case R.id.unpaid_bill:
			stateId = "0";
			getData();
			break;
		}
	}

	/** 设置按钮的点击事件 */
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pullRefreshView
				.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
					@Override
					public void onRefresh() {
						// Sends the same query as getData with the current filter, but it ends
						// through finishRefresh instead of the loading dialog and shows a toast on
						// success.
						ZHttpGetRequest request = ZRequestCreator
								.creatorGet(
										BillActivity.this,
										"http://203.0.113.10/qujing_api/bill/findBillDetailsByPage.htm");
						request.setValue("accessId", "YOUR_ACCESS_ID");
						request.setValue("countPerPages", countPerPages + "");
						request.setValue("pageNumbers", pageNumbers + "");
						// 按状态筛选
						if (stateId != null) {
							request.setValue("stateId", stateId);
						}
						request.setValue("typeId", typeId);
						request.setValue("numberId", ((AppContext) AppContext.getInstance()).userHouse.numberId);
						request.setSign("YOUR_SIGN_KEY");
						request.doRequest(new ResponseListener() {
							@Override
							public void onSuccess(String response) {
								dialog.dismiss();
								// 解析返回的数据包
								billList = BeanUtils.json2Bean(response,
										BillList.class);
								// 状态码判断
								if (billList != null
										&& billList.header.state
												.equals("0000")) {
									cunt.setText(billList.data.totalMap.nopaycount);
									price.setText(billList.data.totalMap.totalnopay);
									if (adapter == null) {
										adapter = new BillListViewAdapter(BillActivity.this,
												billList.data.resultsList);
										bill_lisView.setAdapter(adapter);
									} else {
										adapter.resultsList = billList.data.resultsList;
										adapter.notifyDataSetChanged();
									}
									NewDataToast.makeText(BillActivity.this,
											"刷新成功").show();
								}
								// 完毕刷新UI
								pullRefreshView.finishRefresh();
							}

							@Override
							public void onFailure() {
								// 完毕刷新UI
								pullRefreshView.finishRefresh();
								NewDataToast.makeText(BillActivity.this,
										"加载失败，请重试...").show();
							}
						});
					}
				});
		bill_lisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The footer row is not a bill, so taps on it are ignored.
				if(view==bill_lisView.footerView)return;
				// 减去列表头部
				final int position = pos-1;
				// pos counts the header as 0, so position indexes adapter.resultsList directly; a
				// tap on the header gives -1 and is ignored.
				if (position >= 0) {
					DialogBuildUtils.with()
							.createHintDialog(BillActivity.this)
							.setTitle("提示:")
							.setMessage("去缴费?")
							.setLeftButton("取消", null)
							.setRigthButton("缴费", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									//获取到点击的json对象
									payResult = adapter.resultsList.get(position);
									// payResult must be set before this call, because
									// doCreateOrder reads its detailsId and mHandler later updates
									// it.
									doCreateOrder();
								}
							}).create().show();
					
				}

			}
		});

	}

	private void doCreateOrder() {
		// A new dialog is built on each call, and mHandler dismisses whichever one was created
		// last.
		progressDialog = DialogBuildUtils.with().createProgressDialog(BillActivity.this).setMessage("请稍后").create();
		progressDialog.show();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(BillActivity.this, 
				"http://203.0.113.10/qujing_api/payment/createAlipayParams.htm");
		get.setValue("billDetailsId", payResult.detailsId);
		get.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				final Header header = BeanUtils.json2Bean(response, Header.class);
				// On state "0000", header.msg holds the parameter string passed to doPay, and the
				// dialog stays open until mHandler receives the result.
				if(header != null && "0000".equals(header.state)){
					// 启动支付的代码
					try {
						AlipayUtils.doPay(header.msg,
								BillActivity.this, mHandler);
					} catch (Exception e) {
						// When doPay throws, no result message will reach mHandler, so the dialog
						// is closed here instead.
						e.printStackTrace();
						progressDialog.dismiss();
						NewDataToast.makeText(BillActivity.this, "支付出错,请重试...").show();
					}

				}else{
					progressDialog.dismiss();
					NewDataToast.makeText(BillActivity.this, "获取订单失败,请重试...").show();
				}
				System.out.println("the ss: " + response);
			}
			
			@Override
			public void onFailure() {
				// A network failure only closes the dialog and shows no message.
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Gets the payment outcome as a String in msg.obj. It is built with the no-argument Handler
	 * constructor while the activity is constructed, so it runs on the main thread and may update
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Result result = new Result((String) msg.obj);
			result.parseResult();
			// A failed signature check reports failure whatever the status code is.
			if (!result.isSignOk) {
				NewDataToast.makeText(
						BillActivity.this, "支付失败").show();
			} else {
				if ("9000".equals(result.resultStatus)) {
					NewDataToast.makeText(
							BillActivity.this, "支付成功").show();
					// Marks the row paid in place and redraws the list without another request;
					// the header's count and total keep their values until the next load.
					payResult.stateId = "1";
					adapter.notifyDataSetChanged();
				} else if ("6002".equals(result.resultStatus)) {
					NewDataToast.makeText(
							BillActivity.this, "网络连接出错,请重试.").show();
				} else {
					NewDataToast.makeText(
							BillActivity.this, "支付出错,请重试.").show();
				}
			}
		}
	};
}
