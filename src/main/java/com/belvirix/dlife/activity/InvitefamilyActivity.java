/*
 * Lets a signed-in user invite a family member by phone number. initData builds a progress dialog,
 * reads the shared AppContext and pre-fills the invitation text. The next button's handler checks
 * the number, posts it with the user's ids and reports the server's answer in a toast. The dialog
 * and appContext fields are set in initData and read later by the click handler, so initData must
 * have run before the button is used.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Success;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

/**
 * 邀请家人
 */
public class InvitefamilyActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.family_ems_et)
	private EditText family_et;

	@BindID(id = R.id.family_pone_et)
	private EditText family_pone_et;
	
	@BindID(id = R.id.next_btn)
	private Button next_btn;

	/**
	 * Shared application singleton. Its user and userHouse supply the ids sent with the
	 * invitation, so both must be non-null while this screen is in use.
	 */
	private AppContext appContext;

	/**
	 * Progress dialog shown while the request runs; each response callback dismisses it first, so
	 * it closes whichever callback fires.
	 */
	private Dialog dialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_invitefamily;
	}

	@Override
	public void initData() {
		dialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在发送...").create();
		appContext = (AppContext) AppContext.getInstance();
		head_title.setText("邀请家人");
		family_et
				.setText(appContext.user.regUserName
						+ "邀请您注册曲靖智慧社区并加入他所在的房间，邀请码为：XXXXXX");
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InvitefamilyActivity.this.finish();

			}
		});
		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An invalid number stops here with a toast, and no request is sent.
				if (!StringUtils.validateMobileNO(family_pone_et.getText()
						.toString())) {
					NewDataToast.makeText(InvitefamilyActivity.this,
							"请填写正确的手机号码").show();
				} else {
					dialog.show();
					ZHttpPostRequest post = ZRequestCreator
							.creatorPost(
									InvitefamilyActivity.this,
									"http://203.0.113.10/qujing_api/regUser/createInvitationCode.htm");
					// The request carries the room's numberId, the inviter's regUserId and the
					// typed number, and is signed only after all values are set.
					post.setPostValue("accessId", "YOUR_ACCESS_ID");
					post.setPostValue("numberId",
							appContext.userHouse.numberId);
					post.setPostValue("regUserId", appContext.user.regUserId);
					post.setPostValue("mobileNo", family_pone_et.getText()
							.toString());
					post.setSign("YOUR_SIGN_KEY");
					post.doRequest(new ResponseListener() {
						@Override
						public void onSuccess(String response) {
							dialog.dismiss();
							Success success = BeanUtils.json2Bean(response,
									Success.class);
							// Header state "0000" counts as success. Any other state shows the
							// server's own msg. A response that fails to parse shows nothing
							// beyond closing the dialog.
							if (success != null && success.header.state.equals("0000")) {
								NewDataToast.makeSuccessText(InvitefamilyActivity.this,
										"发送成功").show();
							} else if (success != null) {
								NewDataToast.makeText(InvitefamilyActivity.this,
										success.header.msg).show();
							}
						}

						@Override
						public void onFailure() {
							// A network failure gives a generic retry toast and keeps the typed
							// number, so the user can press the button again.
							dialog.dismiss();
							NewDataToast.makeText(InvitefamilyActivity.this,
									"发送失败，请重试...").show();
						}
					});
				}

			}
		});

	}
}
