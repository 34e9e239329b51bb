/*
 * Signs a user in, either automatically or through the form. When AppContext already holds a user,
 * initData fills the phone field, masks the password and re-fetches that user's info by regUserId.
 * Otherwise the user types a login name and password, and the login button posts them. Both paths
 * treat header state "0000" as success: they store the returned data in AppContext
 * (preservationUserInfor for the stored user, loginInfo for a fresh login), open MainActivity and
 * finish this screen. The remaining buttons only open the register, forgot-password and tourist
 * screens.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.LoginTotal;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

/**
 * 登陆
 */
public class LoginActivity extends ZDevActivity {

	@BindID(id = R.id.user_phone)
	private EditText user_phone;

	@BindID(id = R.id.user_psw)
	private EditText user_psw;

	@BindID(id = R.id.register_btn)
	private Button register_btn;

	@BindID(id = R.id.login_btn)
	private Button login_btn;

	@BindID(id = R.id.tourist_btn)
	private Button tourist_btn;

	@BindID(id = R.id.repeatPassworld)
	private TextView repeatPassworld;

	/**
	 * One progress dialog is shared by the automatic and the manual login requests, and every
	 * callback dismisses it before doing anything else.
	 */
	private Dialog dialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_login;
	}

	@Override
	public void initData() {
		dialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在登陆...").create();
		AppContext app = (AppContext) AppContext.getInstance();
		if (app.user != null) {
			user_phone.setText(app.user.mobileNo);
		}
		// A stored user skips the form. The password field only shows a mask, because this request
		// sends regUserId and no password.
		if (app.user != null) {
			user_phone.setText(app.user.mobileNo);
			user_psw.setText("******");
			dialog.show();
			ZHttpGetRequest request = ZRequestCreator
					.creatorGet(
							this,
							"http://203.0.113.10/qujing_api/regUser/findRegUserInfoByUserId.htm");
			request.setValue("accessId", "YOUR_ACCESS_ID");
			request.setValue("regUserId", app.user.regUserId);
			request.setSign("YOUR_SIGN_KEY");
			request.doRequest(new ResponseListener() {

				@Override
				public void onSuccess(String response) {
					dialog.dismiss();
					// An empty response only closes the dialog and leaves the fields as they are,
					// so the user stays on this screen with the masked values.
					if (!StringUtils.isEmpty(response)) {
						LoginTotal loginTotal = BeanUtils.json2Bean(response,
								LoginTotal.class);
						if (loginTotal != null
								&& loginTotal.header.state.equals("0000")) {
							AppContext app = (AppContext) AppContext
									.getInstance();
							// Unlike the manual path, this path saves through
							// preservationUserInfor and shows no success toast before opening
							// MainActivity.
							app.preservationUserInfor(loginTotal.data);
							startActivity(new Intent(LoginActivity.this,
									MainActivity.class));
							LoginActivity.this.finish();

						} else if (loginTotal != null) {
							// A rejected stored login clears both fields, so the user has to type
							// credentials by hand and use the login button.
							user_phone.setText("");
							user_psw.setText("");
							NewDataToast
									.makeText(LoginActivity.this,
											loginTotal.header.msg).show();
						}
					}
				}

				@Override
				public void onFailure() {
					// A failed automatic request also clears the fields. This keeps the mask from
					// being posted as a real password.
					dialog.dismiss();
					user_phone.setText("");
					user_psw.setText("");
					NewDataToast.makeText(LoginActivity.this, "登录失败,请重试")
							.show();
				}
			});

		}
	}

	@Override
	public void initViewListener() {

		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone/email field is checked before the password, so when both are empty
				// only the first message appears.
				if (StringUtils.isEmpty(user_phone.getText().toString())) {
					NewDataToast.makeText(LoginActivity.this, "电话号码或邮箱不能为空")
							.show();
				} else if (StringUtils.isEmpty(user_psw.getText().toString())) {
					NewDataToast.makeText(LoginActivity.this, "请输入密码").show();
				} else {
					dialog.show();
					ZHttpPostRequest post = ZRequestCreator
							.creatorPost(
									LoginActivity.this,
									"http://203.0.113.10/qujing_api/regUser/login.htm");
					post.setPostValue("accessId", "YOUR_ACCESS_ID");
					post.setPostValue("loginName", user_phone.getText()
							.toString());
					// The password is sent as typed, and the request is signed after every value
					// is set.
					post.setPostValue("password", user_psw.getText().toString());
					post.setSign("YOUR_SIGN_KEY");
					post.doRequest(new ResponseListener() {
						@Override
						public void onSuccess(String response) {
							dialog.dismiss();
							Log.i("TAG", response);
							if (!StringUtils.isEmpty(response)) {
								LoginTotal loginTotal = BeanUtils.json2Bean(
										response, LoginTotal.class);
								if (loginTotal != null
										&& loginTotal.header.state
												.equals("0000")) {
									NewDataToast.makeSuccessText(
											LoginActivity.this, "登陆成功")
											.show();
									AppContext app = (AppContext) AppContext
											.getInstance();
									// loginInfo stores the returned data on the shared AppContext
									// before MainActivity starts, and this screen then finishes so
									// back does not return to it.
									app.loginInfo(loginTotal.data);
									startActivity(new Intent(LoginActivity.this,
											MainActivity.class));
									LoginActivity.this.finish();
								} else if (loginTotal != null) {
									// A server rejection keeps the typed values, unlike the
									// automatic path, and shows the server's msg.
									NewDataToast.makeText(LoginActivity.this,
											loginTotal.header.msg).show();
								}
							}
						}

						@Override
						public void onFailure() {
							dialog.dismiss();
							NewDataToast.makeText(LoginActivity.this, "登录失败,请重试")
									.show();
						}
					});
				}

			}
		});

		// These three buttons only start other screens and do not finish this one, so back returns
		// to the login form.
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));

			}
		});

		repeatPassworld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						ForgetActivity.class));

			}
		});

		tourist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						TouristActivity.class));

			}
		});

	}

}
