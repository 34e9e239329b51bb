/*
 * Shows the details of one activity, whose id arrives in the launching intent, and lets the
 * current user sign up for it or withdraw. initData reads the id, builds two progress dialogs and
 * calls getData. getData's GET response is parsed into activityDetail, and on state "0000"
 * setinfor fills the views. activityDetail is shared state: the phone and registration click
 * handlers read it. A successful registration POST flips isJoin and adjusts userCount in place, so
 * the button text and count stay in step without a refetch.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.ActivityDetail;
import com.belvirix.dlife.bean.LoginTotal;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivitiesDetailsActivity extends ZDevActivity {
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	/**
	 * Read from the "activityId" intent extra; sent with both requests and passed on to
	 * ParticipantsActivity.
	 */
	private String activityId;
	/**
	 * Filled by getData's response, then changed in place by the registration handler.
	 */
	private ActivityDetail activityDetail;
	@BindID(id = R.id.imgUrlFull)
	private ImageView imgUrlFull;
	@BindID(id = R.id.activityName)
	private TextView activityName;
	@BindID(id = R.id.cutoffTime)
	private TextView cutoffTime;
	@BindID(id = R.id.address)
	private TextView address;
	@BindID(id = R.id.contactMan)
	private TextView contactMan;
	@BindID(id = R.id.userCount)
	private TextView userCount;
	@BindID(id = R.id.activity_time)
	private TextView activity_time;
	@BindID(id = R.id.content)
	private TextView content;
	@BindID(id = R.id.scrollView)
	private ScrollView scrollView;
	private Dialog dialog;
	/**
	 * Kept apart from the loading dialog so each request shows its own message.
	 */
	private Dialog registration_dialog;
	@BindID(id = R.id.registration_btn)
	private Button registration_btn;

	@Override
	public int initLayoutView() {
		return R.layout.activity_activitiesdetail;
	}

	@Override
	public void initData() {
		head_service.setText("参与人");
		head_title.setText("活动详情");
		activityId = getIntent().getStringExtra("activityId");
		dialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载...").create();
		registration_dialog = DialogBuildUtils.with()
				.createProgressDialog(this).setMessage("正在报名...").create();
		// Runs after both dialogs exist, because getData shows the loading dialog at once.
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		dialog.show();
		AppContext appContext = (AppContext) AppContext.getInstance();
		ZHttpGetRequest request = ZRequestCreator
				.creatorGet(
						this,
						"http://203.0.113.10/qujing_api/activity/findCellActivityById.htm");
		request.setValue("accessId", "10000001");
		request.setValue("activityId", activityId);
		// Needs a logged-in user on the shared AppContext; the same id is sent on registration.
		request.setValue("regUserId", appContext.user.regUserId);
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", response);
				dialog.dismiss();
				activityDetail = BeanUtils.json2Bean(response,
						ActivityDetail.class);
				// Three outcomes: success fills the page, a parsed error shows the server's msg,
				// and an unparsable body shows a generic retry toast.
				if (activityDetail != null
						&& activityDetail.header.state.equals("0000")) {
					AppContext appContext = (AppContext) AppContext.getInstance();
					// The participants entry stays visible only when the current user's regUserId
					// equals the one in the activity data.
					if (!appContext.user.regUserId
							.equals(activityDetail.data.regUserId)) {
						head_service.setVisibility(View.GONE);
					}
					setinfor();
				} else if (activityDetail != null) {
					NewDataToast.makeText(ActivitiesDetailsActivity.this,
							activityDetail.header.msg).show();
				} else {
					NewDataToast.makeText(ActivitiesDetailsActivity.this,
							"数据获取失败，请重试").show();
				}
			}

			@Override
			public void onFailure() {
				dialog.dismiss();
				NewDataToast.makeText(ActivitiesDetailsActivity.this,
						"数据获取失败，请重试").show();
			}
		});
	}

	/**
	 * 设置数据
	 */
	private void setinfor() {
		// Skips loading when the URL is empty; otherwise "_200" is appended to the URL before
		// loading.
		if (!StringUtils.isEmpty(activityDetail.data.imgUrlFull)) {
			ZImgLoaders
					.with(this)
					.prepare()
					.placeHoldImg(R.drawable.load_zhong)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(activityDetail.data.imgUrlFull + "_200")
					.into(imgUrlFull).start();
		}
		activityName.setText(activityDetail.data.activityName);
		// cutoffTimeStamp is in seconds; it is turned into a string so getStrTime can scale it to
		// milliseconds.
		cutoffTime.setText("报名截止时间：" + getStrTime(activityDetail.data.cutoffTimeStamp
				+ ""));
		address.setText("地址：" + activityDetail.data.address);
		contactMan.setText("联系人：" + activityDetail.data.contactMan + " "
				+ activityDetail.data.phone);
		userCount.setText("人数：" + activityDetail.data.userCount + "/"
				+ activityDetail.data.totalCount);
		// Unlike the cutoff, starttime and endtime are passed straight to Date and so are read as
		// milliseconds.
		Date startDate = new Date(activityDetail.data.starttime);
		Date endDate = new Date(activityDetail.data.endtime);
		SimpleDateFormat startFormat = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat endFormat = new SimpleDateFormat("MM月dd日");
		activity_time.setText("活动时间：" + startFormat.format(startDate) + "--"
				+ endFormat.format(endDate));
		// Both sides are in seconds, and sign-up stays open for one day (86400 s) past the cutoff.
		// For example, with a cutoff of 1000000 the button is greyed and made unclickable once the
		// current time exceeds 1086400.
		if (System.currentTimeMillis() / 1000 > activityDetail.data.cutoffTimeStamp + 86400) {
			registration_btn
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.setting_logout_btn));
			registration_btn.setClickable(false);
		} else if (activityDetail.data.isJoin.equals("1")) {
			registration_btn.setText("撤  销");
		}
		content.setText(activityDetail.data.content);
		// The content only becomes visible once every field is filled.
		scrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void initViewListener() {
		// 返回
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 电话
		contactMan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhoneDialog(activityDetail.data.phone);
			}
		});

		// 报名
		registration_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same endpoint both adds and cancels. The server toggles the state, and the
				// local toggle below mirrors it.
				registration_dialog.show();
				AppContext appContext = (AppContext) AppContext.getInstance();
				ZHttpPostRequest request = ZRequestCreator
						.creatorPost(
								ActivitiesDetailsActivity.this,
								"http://203.0.113.10/qujing_api/activity/addCancelInActivity.htm");
				request.setPostValue("accessId", "10000001");
				request.setPostValue("activityId", activityId);
				request.setPostValue("regUserId", appContext.user.regUserId);
				request.setSign("YOUR_SIGN_KEY");
				request.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						registration_dialog.dismiss();
						LoginTotal success = BeanUtils.json2Bean(response,
								LoginTotal.class);
						// Only state "0000" changes the UI; any other response just closes the
						// dialog.
						if (success != null
								&& success.header.state.equals("0000")) {
							// Withdrawing lowers the count by one, for example "5" becomes "4".
							// The string is stored back so a later toggle starts from the new
							// value.
							if (activityDetail.data.isJoin.equals("1")) {
								activityDetail.data.isJoin = "0";
								registration_btn.setText("报  名");
								userCount
										.setText("人数："
												+ (Integer
														.parseInt(activityDetail.data.userCount) - 1)
												+ "/" + activityDetail.data.totalCount);
								activityDetail.data.userCount = (Integer
										.parseInt(activityDetail.data.userCount) - 1)
										+ "";
								NewDataToast.makeSuccessText(
										ActivitiesDetailsActivity.this, "已撤销报名").show();
							} else {
								// Joining raises the count by one, for example "5" becomes "6".
								registration_btn.setText("撤  销");
								activityDetail.data.isJoin = "1";
								userCount
										.setText("人数："
												+ (Integer
														.parseInt(activityDetail.data.userCount) + 1)
												+ "/" + activityDetail.data.totalCount);
								activityDetail.data.userCount = (Integer
										.parseInt(activityDetail.data.userCount) + 1)
										+ "";
								NewDataToast.makeSuccessText(
										ActivitiesDetailsActivity.this, "报名成功")
										.show();
							}
						}
					}

					@Override
					public void onFailure() {
						registration_dialog.dismiss();
					}
				});
			}
		});

		// 参与人
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitiesDetailsActivity.this,
						ParticipantsActivity.class);
				intent.putExtra("activityId", activityId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Offers to dial the given number. The left button fires ACTION_CALL, which places the call
	 * directly and needs the CALL_PHONE permission; the right button just closes the dialog.
	 */
	public void showPhoneDialog(final String phoneNumber) {
		DialogBuildUtils
				.with()
				.createHintDialog(this)
				.setTitle("提示:")
				.setMessage("是否拨打: " + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setAction(Intent.ACTION_CALL);
						in.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(in);
					}
				}).setRigthButton("取消", null).create().show();
	}

	/**
	 * 把时间戳转化为时间
	 */
	public String getStrTime(String time) {
		String re_StrTime;
		// An empty string yields an empty result instead of a parse error.
		if (time.equals("")) {
			re_StrTime = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			// 例如：time=1291778220
			long loc_time = Long.valueOf(time);
			re_StrTime = sdf.format(new Date(loc_time * 1000));
		}
		return re_StrTime;
	}
}
