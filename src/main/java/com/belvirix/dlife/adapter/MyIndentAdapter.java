/*
 * Lists the user's orders and starts payment from each row. getView fills an order header, adds
 * one child row per commodity, and sets an action button whose text and visibility follow the
 * order state. A click stores the row index in buyPosition and calls doCreateOrder, which fetches
 * payment parameters and passes them to AlipayUtils.doPay. The result comes back as a Message to
 * mHandler, which parses it and, on success, marks the order at buyPosition as paid and refreshes
 * the list. buyPosition is the only link between the click and that later callback.
 */
package com.belvirix.dlife.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.dlife.bean.Header;
import com.belvirix.dlife.bean.OrderList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * 我的订单适配器
 */
public class MyIndentAdapter extends BaseAdapter {

	/**
	 * The caller's list. The handler writes state changes into these same objects.
	 */
	public List<OrderList.ResultsList> contentlist;
	private LayoutInflater inflater;
	private Activity context;
	public boolean onClinkisOK = false;
	public boolean isInfo = false;
	/**
	 * Index of the row whose button was last clicked. mHandler reads it to find the order to
	 * update.
	 */
	private int buyPosition;

	public MyIndentAdapter(Activity context,
			List<OrderList.ResultsList> contentlist) {
		this.context = context;
		this.contentlist = contentlist;
		inflater = LayoutInflater.from(context);
		// Created once and reused for every payment. The callbacks only dismiss it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("提示:");
		progressDialog.setMessage("正在支付...");

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return contentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return contentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myindent_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);

		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		final OrderList.ResultsList indent = (OrderList.ResultsList) getItem(position);
		// Tagging the button with its position lets the click listener find the right order,
		// because this view may be recycled for another row.
		viewHold.indent_buy.setTag(position);
		viewHold.order_sn.setText("订单号码:" + indent.orderId);
		viewHold.address.setText("下单时间:"
				+ StringUtils.getStrTime(indent.starttimeStamp));
		viewHold.status.setText("订单状态:" + indent.stateName);
		// These checks run in order, so a stateName of "已发货" replaces the "付款" label even when
		// stateId is 0.
		if (indent.stateId == 0) {
			viewHold.indent_buy.setText("付款");
		}
		if (indent.stateName.equals("已发货")) {
			viewHold.indent_buy.setText("确认收货");
		}

		if (indent.stateName.equals("已付款")) {
			viewHold.indent_buy.setVisibility(View.GONE);
		} else {
			viewHold.indent_buy.setVisibility(View.VISIBLE);
		}

		// Child rows are rebuilt on every bind. Clearing first stops a recycled row from keeping
		// the previous order's commodities.
		viewHold.child_linear.removeAllViews();
		if (indent.commodityList != null && indent.commodityList.size() > 0) {
			for (int i = 0; i < indent.commodityList.size(); i++) {
				View child_lin = inflater
						.inflate(R.layout.myindent_item_child, null);
				ImageView img = (ImageView) child_lin.findViewById(R.id.img);
				TextView name = (TextView) child_lin.findViewById(R.id.name);
				TextView money = (TextView) child_lin.findViewById(R.id.money);
				TextView count = (TextView) child_lin.findViewById(R.id.count);
				OrderList.Commodity commodity = indent.commodityList.get(i);
				// The image load starts only for a non-empty URL, with loadingpic shown while
				// loading and loadingpicz on failure.
				if (!StringUtils.isEmpty(commodity.imgUrlFull)) {
					ZImgLoaders.with(context).prepare()
							.placeHoldImg(R.drawable.loadingpic)
							.errorLoadImg(R.drawable.loadingpicz)
							.load(commodity.imgUrlFull).into(img).start();
				}
				name.setText(commodity.commodityName);
				money.setText("￥" + commodity.price);
				count.setText(commodity.num + "件");
				viewHold.child_linear.addView(child_lin);
			}
		}

		viewHold.indent_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the index from the tag set during binding instead of the position captured
				// when the listener was created.
				buyPosition = (Integer) v.getTag();
				doCreateOrder(contentlist.get(buyPosition).orderId);
			}
		});
		return convertView;
	}

	private final class ViewHold {
		@BindID(id = R.id.order_sn)
		TextView order_sn;
		@BindID(id = R.id.address)
		TextView address;
		@BindID(id = R.id.status)
		TextView status;
		@BindID(id = R.id.indent_buy)
		TextView indent_buy;
		@BindID(id = R.id.indent_zt)
		TextView indent_zt;
		@BindID(id = R.id.child_linear)
		LinearLayout child_linear;
	}

	private ProgressDialog progressDialog;

	/**
	 * 调起支付宝
	 * 
	 * @param orderid
	 */
	private void doCreateOrder(String orderid) {
		// Builds a GET request that carries the order id. The response is parsed as a Header.
		ZHttpGetRequest get = ZRequestCreator.creatorGet(context,
				"http://203.0.113.10/qujing_api/payment/createAlipayParams.htm");
		get.setValue("orderId", orderid);
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				Header header = BeanUtils.json2Bean(response, Header.class);
				// Only state "0000" goes on to payment, with header.msg passed as the payment
				// parameter string. Any other state, or an exception from doPay, dismisses the
				// dialog and shows a retry toast.
				if ("0000".equals(header.state)) {
					try {
						AlipayUtils.doPay(header.msg, context, mHandler);
					} catch (Exception e) {
						e.printStackTrace();
						progressDialog.dismiss();
						NewDataToast.makeText(context, "支付出错,请重试...").show();
					}
				} else {
					progressDialog.dismiss();
					NewDataToast.makeText(context, "获取订单失败,请重试...").show();
				}
			}

			@Override
			public void onFailure() {
				NewDataToast.makeText(context, "支付出错,请重试...").show();
			}
		});
	}

	/**
	 * Receives the payment result from AlipayUtils.doPay. msg.obj must be the raw result String,
	 * which Result parses into isSignOk and resultStatus.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Result result = new Result((String) msg.obj);
			result.parseResult();
			if (!result.isSignOk) {
				NewDataToast.makeText(context, "支付失败").show();
			} else {
				if ("9000".equals(result.resultStatus)) {// 支付成功
					// The stored object is updated in place, and notifyDataSetChanged rebinds the
					// row. stateName "已付款" then hides its button.
					OrderList.ResultsList currentIndent = contentlist
							.get(buyPosition);
					currentIndent.stateId = 1;
					currentIndent.stateName = "已付款";
					NewDataToast.makeText(context, "支付成功").show();
					notifyDataSetChanged();
				} else if ("6002".equals(result.resultStatus)) {// 网络问题
					NewDataToast.makeText(context, "网络连接出错,请重试.").show();
				} else {
					NewDataToast.makeText(context, "支付出错,请重试.").show();
				}
			}
		}
	};
}
