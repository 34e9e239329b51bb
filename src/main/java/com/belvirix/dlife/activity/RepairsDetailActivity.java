/*
 * Shows the details of one repair work order and how far it has progressed. initData reads the
 * "repairWorkId" extra, sets the header title and calls getData, which sends a signed GET request.
 * The success callback parses the JSON into repairsData and stops unless the header state is
 * "0000". Otherwise it fills the request fields and then switches on stateSort to hide later-stage
 * sections and fill the repairman, completion and reply fields. The click listeners in
 * initViewListener read the same repairsData field, so they only work once the request has
 * succeeded.
 */
package com.belvirix.dlife.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.dlife.adapter.RepairsImgFlowAdapterT;
import com.belvirix.dlife.bean.BBKRepairDetial;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;

public class RepairsDetailActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	/**
	 * Bound to the view id repairs_shree; state cases 1 and 2 hide it, so it shows from state 3
	 * onward.
	 */
	@BindID(id = R.id.repairs_shree)
	private LinearLayout repairs_three;
	@BindID(id = R.id.repairs_two)
	private LinearLayout repairs_two;
	/**
	 * Hidden in states 1, 2 and 3; only state 4 and unmatched states leave it visible.
	 */
	@BindID(id = R.id.repairs_fo)
	private LinearLayout repairs_fo;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	// 评价按钮
	@BindID(id = R.id.pingjia_btn)
	private LinearLayout pingjia_btn;

	// 时间
	@BindID(id = R.id.repairs_time)
	private TextView repairs_time;
	// 报修类型
	@BindID(id = R.id.repairs_type)
	private TextView repairs_type;
	// 报修明细
	@BindID(id = R.id.repairs_mx)
	private TextView repairs_mx;
	// 报修图片
	@BindID(id = R.id.repairs_zp)
	private GridView repairs_zp;

	// 维修人名字
	@BindID(id = R.id.weixiu_name)
	private TextView weixiu_name;
	// 维修接受时间
	@BindID(id = R.id.weixiu_time)
	private TextView weixiu_time;
	// 维修完成
	@BindID(id = R.id.wx_wc)
	private TextView wx_wc;
	// 完成时间
	@BindID(id = R.id.wc_time)
	private TextView wc_time;
	// 维修费用
	@BindID(id = R.id.wx_fy)
	private TextView wx_fy;

	// 业主回复
	@BindID(id = R.id.wx_jg)
	private TextView wx_jg;
	// 回复标题
	@BindID(id = R.id.title)
	private TextView title;
	// 回复内容
	@BindID(id = R.id.userRecontent_et)
	private EditText userRecontent_et;
	// 回复图片
	@BindID(id = R.id.huif_img)
	private LinearLayout huif_img;
	// 回复图片
	@BindID(id = R.id.repairs_hou_zp)
	private ImageView repairs_hou_zp;
	// 服务质量
	@BindID(id = R.id.rb_service_zl)
	private RatingBar rb_service_zl;

	/**
	 * Null until a response parses; written by the request callback and read by the click
	 * listeners.
	 */
	private BBKRepairDetial repairsData;

	private String repairWorkId;

	@Override
	public int initLayoutView() {
		return R.layout.activity_detailrepairs;
	}

	@Override
	public void initData() {
		// Read once here; getData sends it as the "repairWorkId" parameter.
		repairWorkId = getIntent().getStringExtra("repairWorkId");
		head_title.setText("报修单");

		getData();
	}

	/**
	 * The request is built with the access id and work id, signed, then run asynchronously; all
	 * view updates happen in onSuccess.
	 */
	private void getData() {
		ZHttpGetRequest request = ZRequestCreator
				.creatorGet(
						this,
						"http://203.0.113.10/qujing_api/repair/findRepairWorkDetail.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("repairWorkId", repairWorkId);
		request.setSign("YOUR_SIGN_KEY");

		request.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				repairsData = BeanUtils.json2Bean(result,
						BBKRepairDetial.class);

				// Both early returns leave the progress bar showing and every field empty, because
				// the bar is only hidden at the end of the success path.
				if (repairsData != null) {
					// 如果状态为0000
					if (!repairsData.header.state.equals("0000")) {
						return;
					}
				} else {
					return;
				}

				// starttime goes straight to the Date constructor and is formatted in the default
				// locale's date-and-time style; the same pattern is used for every time field
				// below.
				Date date = new Date(repairsData.data.starttime);// 取出时间
				repairs_time.setText(DateFormat.getDateTimeInstance().format(
						date));// 取出时间设置到控件上
				repairs_type.setText(repairsData.data.repairTitle);
				repairs_mx.setText(repairsData.data.repairContent);
				// With an empty imgList no adapter is set, so the grid stays blank and the
				// item-click listener never fires.
				if (repairsData.data.imgList.size() > 0) {
					repairs_zp.setAdapter(new RepairsImgFlowAdapterT(
							RepairsDetailActivity.this,
							repairsData.data.imgList));
				}

				// stateSort arrives as a string and is parsed to pick how much to reveal. Each
				// higher state shows more sections. For example, "3" keeps repairs_two and
				// repairs_three visible and hides only repairs_fo. A value outside 1–4 falls to
				// default, leaving every section visible and unfilled.
				switch (Integer.parseInt(repairsData.data.stateSort)) {
				case 1:// 待接单状态
					repairs_two.setVisibility(View.GONE);
					repairs_three.setVisibility(View.GONE);
					repairs_fo.setVisibility(View.GONE);
					break;
				case 2:// 维修中状态
					repairs_three.setVisibility(View.GONE);
					repairs_fo.setVisibility(View.GONE);
					// With a mobile number the name reads "name(mobile)". Otherwise the TextView's
					// compound drawables are removed and only the name is shown.
					if (!StringUtils.isEmpty(repairsData.data.mobileNo)) {
						weixiu_name.setText(repairsData.data.repairmanName
								+ "(" + repairsData.data.mobileNo + ")");
					} else {
						weixiu_name.setCompoundDrawables(null, null, null, null);
						weixiu_name.setText(repairsData.data.repairmanName);
					}
					// 时间
					Date date4 = new Date(
							repairsData.data.repairRunList.get(0).starttime);// 取出时间
					weixiu_time
							.setText(DateFormat.getDateTimeInstance().format(
									date4));// 取出时间设置到控件上
					break;
				case 3:// 待评价状态
					if (!StringUtils.isEmpty(repairsData.data.mobileNo)) {
						weixiu_name.setText(repairsData.data.repairmanName
								+ "(" + repairsData.data.mobileNo + ")");
					} else {
						weixiu_name.setCompoundDrawables(null, null, null, null);
						weixiu_name.setText(repairsData.data.repairmanName);
					}
					// 时间
					Date date5 = new Date(
							repairsData.data.repairRunList.get(0).starttime);// 取出时间
					weixiu_time
							.setText(DateFormat.getDateTimeInstance().format(
									date5));// 取出时间设置到控件上
					// 设置完成原因
					wx_wc.setText(repairsData.data.repairRunList.get(1).runContent);
					// append, not setText, keeps the label's existing layout text and adds ":"
					// plus the cost after it.
					wx_fy.append(":" + repairsData.data.cost);// 设置费用
					// 时间
					Date date6 = new Date(
							repairsData.data.repairRunList.get(1).starttime);// 取出时间
					wc_time.setText(DateFormat.getDateTimeInstance().format(
							date6));// 取出时间设置到控件上
					repairs_fo.setVisibility(View.GONE);
					break;
				case 4:// 完成状态
					if (!StringUtils.isEmpty(repairsData.data.mobileNo)) {
						weixiu_name.setText(repairsData.data.repairmanName
								+ "(" + repairsData.data.mobileNo + ")");
					} else {
						weixiu_name.setCompoundDrawables(null, null, null, null);
						weixiu_name.setText(repairsData.data.repairmanName);
					}
					// 设置维修时间
					// 时间
					Date date2 = new Date(
							repairsData.data.repairRunList.get(0).starttime);// 取出时间
					weixiu_time
							.setText(DateFormat.getDateTimeInstance().format(
									date2));// 取出时间设置到控件上
					// 设置完成原因
					wx_wc.setText(repairsData.data.repairRunList.get(1).runContent);
					wx_fy.append(":" + repairsData.data.cost);// 设置费用
					// 设置回复内容
					userRecontent_et
							.setText(repairsData.data.repairResult.userRecontent);
					// The owner's earlier reply is shown read-only: the text box is disabled and
					// the rating bar becomes an indicator.
					userRecontent_et.setEnabled(false);
					// 服务质量
					rb_service_zl.setRating(Float
							.parseFloat(repairsData.data.repairResult.score));
					rb_service_zl.setIsIndicator(true);// 设置不可点击
					// 设置标题
					title.setText(repairsData.data.repairResult.replyTitle);
					// 设置图片
					if (!StringUtils.isEmpty(repairsData.data.repairResult.imgUrlFull)) {
						ZImgLoaders
								.with(RepairsDetailActivity.this)
								.prepare()
								.placeHoldImg(R.drawable.load_zhong)
								.errorLoadImg(R.drawable.loadingpicz)
								.load(repairsData.data.repairResult.imgUrlFull)
								.into(repairs_hou_zp).start();
					} else {
						huif_img.setVisibility(View.GONE);
					}

					break;

				default:
					break;
				}
				// Reached only on the success path with state "0000", including unmatched
				// stateSort values.
				show_progressBar.setVisibility(View.GONE);
			}

			// A failed request does nothing, so the progress bar stays visible.
			@Override
			public void onFailure() {
			}
		});

	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		weixiu_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// repairsData is filled only by the asynchronous request, so a tap before the
				// detail arrives does nothing.
				if (repairsData == null || repairsData.data == null) {
					return;
				}
				showPhoneDialog(repairsData.data.mobileNo);
			}
		});

		// position indexes imgList directly, which matches the adapter built from that same list
		// in onSuccess.
		repairs_zp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 用户点击页面放大查看
				Log.i("TAG", "asda...");
				Intent intent = new Intent(RepairsDetailActivity.this,
						PicActivity.class);
				intent.putExtra("pic", repairsData.data.imgList.get(position)
						.imgUrlFull);
				startActivity(intent);
			}
		});
	}

	/**
	 * The left button starts ACTION_CALL with a "tel:" URI, which places the call directly rather
	 * than opening the dialer. On Android this needs the CALL_PHONE permission. The right button
	 * has a null listener.
	 */
	public void showPhoneDialog(final String phoneNumber) {

		// 使用自定义的提示框来进行是否拨打电话的操作
		DialogBuildUtils.with().createHintDialog(this).setTitle("提示:")
				.setMessage("是否拨打: " + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 拨打电话
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL); // action实例化
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent); // 启动程序
					}
				}).setRigthButton("取消", null).create().show();
	}

}
