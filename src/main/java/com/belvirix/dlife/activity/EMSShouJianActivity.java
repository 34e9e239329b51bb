/*
 * Lets the user choose how a parcel is received, either collecting it themselves or having it
 * delivered on an appointed date and time slot, and posts that choice to a remote endpoint.
 * initData reads the order id from the launching intent and shows the user's house address. The
 * listeners set up in initViewListener open date and time pickers only while delivery is chosen,
 * and those pickers write their results into text views. Submit reads those text views to build a
 * signed POST, then parses the reply into ResponseStatus. On success it shows a toast and closes
 * the screen; every other outcome shows an error toast.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvirix.dlife.adapter.WheelAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.ResponseStatus;
import com.belvirix.wisdomqujing.R;
import com.squareup.timessquare.CalendarPickerView;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.TosAdapterView;
import com.lanrilor.custom.view.TosGallery;
import com.lanrilor.custom.view.WheelView;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EMSShouJianActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.my_radio)
	private RadioButton my_radio;

	@BindID(id = R.id.send_radio)
	private RadioButton send_radio;

	@BindID(id = R.id.address_edit)
	private TextView address_edit;

	@BindID(id = R.id.canlander_ll)
	private LinearLayout canlander_ll;
	
	@BindID(id = R.id.time_ll)
	private LinearLayout time_ll;

	@BindID(id = R.id.time_edit)
	private TextView time_edit;
	
	@BindID(id = R.id.ems_submit)
	private Button ems_submit;

	@BindID(id = R.id.canlander_edit)
	private TextView canlander_edit;

	/**
	 * Kept in a field because the dialog's confirm and show callbacks reach it after
	 * showTilePicker returns; each call replaces it with a fresh view.
	 */
	private CalendarPickerView dialogView;
	private Dialog theDialog;

	/**
	 * Order identifier from the intent, sent unchanged as expressId on every submit.
	 */
	private String expressId;

	/**
	 * Held so the asynchronous success and failure callbacks can dismiss the dialog that submit
	 * showed.
	 */
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_ems_shoujian;
	}

	@Override
	public void initData() {
		head_title.setText("快递收件方式");

		// Requires the launching intent to carry extras; a missing bundle would fail here before
		// any view is filled.
		expressId = getIntent().getExtras().getString("order");

		AppContext context = (AppContext) AppContext.getInstance();

		// Assumes the application singleton already holds userHouse, and joins its three names
		// with single spaces.
		address_edit.setText(context.userHouse.cellName + " "
				+ context.userHouse.buildingName + " "
				+ context.userHouse.numberName);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ems_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With delivery chosen, only the time slot text is checked before sending; with
				// self-collection, submit goes straight to the request.
				if (send_radio.isChecked()) {
					if (time_edit.length() <= 0) {
						NewDataToast.makeErrorText(EMSShouJianActivity.this,
								"请选择送件时间").show();
						return;
					}
				}

				progressDialog = DialogBuildUtils.with()
						.createProgressDialog(EMSShouJianActivity.this)
						.setMessage("正在提交").create();
				progressDialog.show();

				ZHttpPostRequest post = ZRequestCreator
						.creatorPost(EMSShouJianActivity.this,
								"http://203.0.113.10/qujing_api/express/setReceiveType.htm");
				post.setPostValue("expressId", expressId);
				post.setPostValue("accessId", "YOUR_ACCESS_ID");
				// Delivery sends type "1", the date text from the calendar picker and a fixed
				// timeId; self-collection sends only type "0".
				if (send_radio.isChecked()) {
					post.setPostValue("receivesTypeId", "1");
					post.setPostValue("appointmentTime",
							canlander_edit.getText().toString());
					post.setPostValue("timeId", "3");
				} else {
					post.setPostValue("receivesTypeId", "0");
				}
				// The sign key is set after all post values, so every field above is in place
				// before signing.
				post.setSign("YOUR_SIGN_KEY");
				post.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						progressDialog.dismiss();
						System.out.println("the response:" + response);
						// A blank or non-JSON body, or one that fails to map to ResponseStatus,
						// falls through to the generic failure toast.
						if (StringUtils.isNoEmptyAndIsJson(response)) {
							ResponseStatus status = BeanUtils.json2Bean(
									response, ResponseStatus.class);
							if (status != null) {
								// Only a header state equal to "0000" counts as success; any other
								// state shows the server's own message.
								if ("0000".equals(status.header.state)) {
									NewDataToast
											.makeSuccessText(
													EMSShouJianActivity.this,
													"设置成功").show();
									finish();
								} else {
									NewDataToast.makeErrorText(
											EMSShouJianActivity.this,
											status.header.msg).show();
								}
							} else {
								NewDataToast.makeErrorText(
										EMSShouJianActivity.this, "设置失败")
										.show();
							}
						} else {
							NewDataToast.makeErrorText(
									EMSShouJianActivity.this, "设置失败").show();
						}
					}

					@Override
					public void onFailure() {
						// The progress dialog is dismissed on failure too, so it never stays on
						// screen after the request ends.
						progressDialog.dismiss();
						NewDataToast.makeErrorText(EMSShouJianActivity.this,
								"设置失败").show();
					}
				});

			}
		});

		canlander_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both picker rows give the same hint instead of opening when self-collection is
				// selected.
				if (my_radio.isChecked()) {
					NewDataToast.makeText(EMSShouJianActivity.this,
							"您选择自己收件，无需选择时间").show();
				} else {
					showTilePicker();
				}
			}
		});

		time_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (my_radio.isChecked()) {
					NewDataToast.makeText(EMSShouJianActivity.this,
							"您选择自己收件，无需选择时间").show();
				} else {
					timeDialog();
				}
			}
		});
	}

	private void showTilePicker() {
		// The allowed range runs from one year before now to one year after, with today
		// preselected; for example, opened on a 15 March it spans the previous 15 March to the
		// next one.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);

		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		dialogView = (CalendarPickerView) getLayoutInflater().inflate(
				R.layout.dialog, null, false);
		dialogView.init(lastYear.getTime(), nextYear.getTime())
				.withSelectedDate(new Date());

		// Fixed height of 580 pixels with wrapping width for the calendar inside the dialog.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 580);
		dialogView.setLayoutParams(params);

		theDialog = DialogBuildUtils
				.with()
				.createHintDialog(this)
				.setTitle("请选择预约日期:")
				.setContentView(dialogView)
				.setLeftButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Writes the chosen day as yyyy-MM-dd, which submit later sends as
						// appointmentTime.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						canlander_edit.setText(sdf.format(new Date(dialogView
								.getSelectedDate().getTime())));
					}
				}).setRigthButton("取消", null).create();

		theDialog
				.setOnShowListener(new android.content.DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						// Dimensions are adjusted once the dialog is showing, when the calendar
						// has a window to size against.
						dialogView.fixDialogDimens();
					}
				});
		theDialog.show();
	}

	/**
	 * Latest wheel selection, shared by the wheel listeners and the confirm button; null means the
	 * wheel was not moved since the last confirm.
	 */
	String times = null;

	private void timeDialog() {
		View view = getLayoutInflater().inflate(R.layout.pop_city_choose, null);
		WheelView hour_picker = (WheelView) view
				.findViewById(R.id.hour_picker);
		WheelView minute_picker = (WheelView) view
				.findViewById(R.id.minute_picker);
		// Only the hour wheel is used; the minute wheel from the shared layout is hidden.
		minute_picker.setVisibility(View.GONE);

		final List<String> hourStrs = new ArrayList<String>();
		hourStrs.add("17:00~19:00");

		WheelAdapter adapter = new WheelAdapter(this, hourStrs);
		hour_picker.setAdapter(adapter);
		hour_picker.setSelection(0);
		hour_picker
				.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(
							TosAdapterView<?> parent, View view,
							int position, long id) {
						// Stores the slot text and its index, the index kept as the time view's
						// tag.
						times = hourStrs.get(position);
						time_edit.setTag(position);
					}

					@Override
					public void onNothingSelected(TosAdapterView<?> parent) {

					}
				});

		hour_picker
				.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {

					@Override
					public void onEndFling(TosGallery v) {
						// After a fling, reads the settled position so the selection matches where
						// the wheel stopped.
						int position = v.getSelectedItemPosition();
						times = hourStrs.get(position);
						time_edit.setTag(position);
					}
				});

		DialogBuildUtils.with().createHintDialog(this).setTitle("请选择时间:")
				.setContentView(view).setLeftButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// If the wheel was never moved, confirm falls back to the first slot and
						// tag 0, so time_edit is never left empty after confirming.
						if (times != null) {
							time_edit.setText(times);
						} else {
							time_edit.setText(hourStrs.get(0));
							time_edit.setTag(0);
						}

						// Reset so the next dialog does not reuse an old selection.
						times = null;
					}
				}).setRigthButton("取消", null).create().show();

	}

	/**
	 * Appends content in one colour at an absolute size of 20 pixels across its whole length,
	 * leaving existing text untouched.
	 */
	public void textColor(TextView textView, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				content);
		ForegroundColorSpan orangeSpan = new ForegroundColorSpan(
				Color.parseColor("#FF3900"));
		AbsoluteSizeSpan txtSpan = new AbsoluteSizeSpan(20);
		builder.setSpan(orangeSpan, 0, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(txtSpan, 0, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(builder);
	}
}
