/*
 * Shows everyone taking part in one activity, identified by the activityId intent extra, and lets
 * the user call a participant. getData shows a progress dialog and requests page 1 with a count of
 * 99999, so all participants return in a single page. On a "0000" state it binds the results to
 * the list. The parsed response is kept in participants, so the item-click handler can read the
 * tapped row's mobileNo and open a confirmation dialog whose left button places the call.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.dlife.adapter.ParticipantsListAdapter;
import com.belvirix.dlife.bean.Participants;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

public class ParticipantsActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.participants_list)
	private ListView participants_list;
	private Dialog dialog;
	private String activityId;
	/**
	 * Set by getData's response. Item clicks read resultsList from this field, so they rely on a
	 * successful load.
	 */
	private Participants participants;
	@Override
	public int initLayoutView() {
		return R.layout.activity_participants;
	}

	@Override
	public void initData() {
		// The dialog is built once here and reused: getData shows it, and both callbacks dismiss
		// it.
		dialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载...").create();

		activityId = getIntent().getStringExtra("activityId");
		head_title.setText("参与人");
		getData();
	}

	private void getData() {
		dialog.show();

		ZHttpGetRequest request = ZRequestCreator.creatorGet(this,"http://203.0.113.10/qujing_api/activity/findCellActivityUserByPage.htm");
		
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("activityId", activityId);
		request.setValue("pageNumbers", "1");
		// One page with a 99999 row limit fetches the whole participant list at once, so this
		// screen needs no load-more.
		request.setValue("countPerPages", "99999");
		request.setSign("YOUR_SIGN_KEY");

		request.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", response);
				dialog.dismiss();
				participants = BeanUtils.json2Bean(response, Participants.class);
				if (participants != null && participants.header.state.equals("0000")) {

					participants_list.setAdapter(new ParticipantsListAdapter(ParticipantsActivity.this, participants.data.resultsList));
				} else {
					// When the response parsed but its state is not "0000", the server's header
					// msg is shown. A null parse falls back to the generic retry message.
					NewDataToast.makeText(ParticipantsActivity.this,participants != null ? participants.header.msg : "数据获取失败，请重试").show();
				}
			}

			@Override
			public void onFailure() {
				dialog.dismiss();
				NewDataToast.makeText(ParticipantsActivity.this,"数据获取失败，请重试").show();
			}
		});

	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ParticipantsActivity.this.finish();
			}
		});
		participants_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position indexes resultsList directly, because the adapter was built
				// from that same list.
				showPhoneDialog(participants.data.resultsList.get(position).mobileNo);
			}
		});
	}
	/**
	 * Asks for confirmation before dialing. The left button sends ACTION_CALL with a tel: URI,
	 * which on Android dials immediately and needs the CALL_PHONE permission. The right button is
	 * given no listener.
	 */
	public void showPhoneDialog(final String phoneNumber) {
		DialogBuildUtils.with().createHintDialog(this)
				.setTitle("提示:").setMessage("是否拨打: "+phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setRigthButton("取消", null).create().show();

	}

}
