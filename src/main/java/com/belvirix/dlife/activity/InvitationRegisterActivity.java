/*
 * Registers a new account with an invitation code, then logs the user in. The commit button checks
 * the fields in a fixed order and, if all pass, posts the form; a "0000" reply stores the login
 * through AppContext, opens MainActivity and closes this screen. The code label requests an SMS
 * verification code and starts a 60-second countdown. A Timer thread increments the shared time
 * field each second and posts to handler, which updates the label on the main thread and, once
 * time reaches 60, re-enables the label and cancels the timer. A failed code request sets time to
 * 60 so that the countdown ends on the next tick.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.LoginTotal;
import com.belvirix.dlife.bean.Success;
import com.belvirix.dlife.net.RegisterService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 邀请码注册界面
 */
public class InvitationRegisterActivity extends ZDevActivity {
	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.nickName_et)
	private EditText nickName_et;
	@BindID(id=R.id.typeid_pinner)
	private Spinner typeid_pinner;
	@BindID(id=R.id.mobileNo_et)
	private EditText mobileNo_et;
	@BindID(id=R.id.password_et)
	private EditText password_et;
	@BindID(id=R.id.commit_btn)
	private Button commit_btn;
	@BindID(id=R.id.code)
	private TextView code;
	@BindID(id=R.id.repeatPassWrold_et)
	private EditText repeatPassWrold_et;
	@BindID(id=R.id.invitationCode_et)
	private EditText invitationCode_et;
	@BindID(id=R.id.validateCode_et)
	private EditText validateCode_et;

	private Dialog dialog;

    /**
     * The index of each entry is sent as userTypeId: 0 for 业主, 1 for 家属, 2 for 租户.
     */
    private List<String> typeList = new ArrayList<String>();
	/**
	 * Seconds elapsed in the countdown. It is written by the timer thread, by the code-request
	 * callback and on each new request, and read by handler.
	 */
	private int time=0;
	//计时器
	private Timer timer;
	@Override
	public int initLayoutView() {
		return R.layout.activity_invitationregister;
	}
	
	@Override
	public void initData() {
		dialog=DialogBuildUtils.with().createProgressDialog(this)
                        .setMessage("正在注册...").create();

		typeList.add("业主");
		typeList.add("家属");
		typeList.add("租户");

		// 第一步：添加一个下拉列表项的list，这里添加的项就是下拉列表的菜单项

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeList);
		// 第四步：将适配器添加到下拉列表上
		// 设置显示类型风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 第五步：为下拉列表设置适配器
		typeid_pinner.setAdapter(adapter);


		head_title.setText("邀请码注册");
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first failing check shows its toast and nothing is sent. The order is:
				// mobile number, verification code, invitation code, a password of at least 6
				// characters, and a matching repeat. For example, a 5-character password falls
				// through to the final else branch.
				if(!StringUtils.validateMobileNO(mobileNo_et.getText().toString())){
					NewDataToast.makeText(InvitationRegisterActivity.this, "请输入手机号码").show();
				}else if(StringUtils.isEmpty(validateCode_et.getText().toString())){
					NewDataToast.makeText(InvitationRegisterActivity.this, "请输入验证码").show();
				}else if(StringUtils.isEmpty(invitationCode_et.getText().toString())){
					NewDataToast.makeText(InvitationRegisterActivity.this, "请输入邀请码码").show();
				}else if(!StringUtils.isEmpty(password_et.getText().toString())&&(password_et.getText().toString().length()>=6)){
					if(!(password_et.getText().toString().equals(repeatPassWrold_et.getText().toString()))){
						NewDataToast.makeText(InvitationRegisterActivity.this, "密码输入不一致").show();
					}else{
						dialog.show();
						ZHttpPostRequest post = ZRequestCreator.creatorPost(
								InvitationRegisterActivity.this, "http://203.0.113.10/qujing_api/regUser/invitationCodeReg.htm");
						post.setPostValue("accessId", "YOUR_ACCESS_ID");
						post.setPostValue("nickName", nickName_et.getText().toString());
						post.setPostValue("mobileNo", mobileNo_et.getText().toString());
						post.setPostValue("invitationCode", invitationCode_et.getText().toString());
						post.setPostValue("validateCode", validateCode_et.getText().toString());
						// The spinner index is sent as a string, so choosing 租户 sends "2".
						post.setPostValue("userTypeId", typeid_pinner.getSelectedItemPosition()+"");
						post.setPostValue("password", password_et.getText().toString());
						post.setSign("YOUR_SIGN_KEY");
						post.doRequest(new ResponseListener() {
							@Override
							public void onSuccess(String response) {
								dialog.dismiss();
								// An empty response, or JSON that does not parse, only closes the
								// dialog and shows no message.
								if (!StringUtils.isEmpty(response)) {
									LoginTotal loginTotal = BeanUtils.json2Bean(response,LoginTotal.class);
									if (loginTotal != null
											&& loginTotal.header.state.equals("0000")) {
										NewDataToast.makeSuccessText(
												InvitationRegisterActivity.this, "登陆成功").show();
										AppContext app = (AppContext) AppContext.getInstance();
										// The login data is stored before MainActivity starts.
										// finish removes this screen, so Back does not return to
										// the form.
										app.loginInfo(loginTotal.data);
										//登录首页
										startActivity(new Intent(InvitationRegisterActivity.this, MainActivity.class));
										finish();

									} else if(loginTotal!=null){
										NewDataToast.makeText(
												InvitationRegisterActivity.this,
												loginTotal.header.msg).show();
									}
								}
							}
							@Override
							public void onFailure() {
								dialog.dismiss();
								NewDataToast.makeText(InvitationRegisterActivity.this,
										"注册失败，请重试...").show();
							}
						});
					}
				}else{
					NewDataToast.makeText(InvitationRegisterActivity.this, "请输入6位以上密码").show();
				}
			
			}
		});
		
		code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!StringUtils.validateMobileNO(mobileNo_et.getText().toString())){
					NewDataToast.makeText(InvitationRegisterActivity.this, "请输入正确的手机号码").show();
				}else{
					// time is reset before scheduling. The first tick comes after 1 ms and later
					// ones every 1000 ms, so the label shows "重新发送(59)" almost at once.
					time=0;
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							time++;
							message.what = time;
							handler.sendMessage(message);
						}
					};

					timer = new Timer();
					timer.schedule(timerTask, 1, 1000);
					// The label stays unclickable until handler sees time reach 60.
					code.setClickable(false);
					new AsyncExecutor() {
						Success success;
						@Override
						public Message doBackgroundTask() {
							Message message = new Message();
							try {
								RegisterService registerService = new RegisterService();
								success = registerService.verificationCode(mobileNo_et.getText().toString());
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								// what = 1 marks a network failure and 0 a completed request; the
								// foreground step uses this to decide whether a server message
								// exists.
								message.what = 1;// failed
								return message;
							}
							message.what = 0;// success
							return message;
						}

						@Override
						public void doForegroundTask(Message status) {
							// On a failure or a non-"0000" state, time is set to 60 so the next
							// tick restores the label; a completed request with an error state
							// also shows the server's message.
							if(success==null||!success.header.state.equals("0000")){
								if (status.what == 0) {
									time=60;
									NewDataToast.makeText(InvitationRegisterActivity.this,success.header.msg).show();
								} else {
									time=60;
								}
							}
						}
					}.execute();
				}
			}
		});
	}
	
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * The label counts down as 60 - time, and from 60 on it restores the text colour and
	 * clickability and cancels the timer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (time < 60) {
				code.setTextColor(getResources().getColor(R.color.main_head));
				code.setText("重新发送("+(60-time)+")");
			} else {
				code.setText("重新发送");
				code.setTextColor(getResources().getColor(R.color.main_head_text));
				code.setClickable(true);
				timer.cancel();
			}

		}
	};
}
