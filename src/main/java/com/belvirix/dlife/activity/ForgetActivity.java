/*
 * Runs a password reset screen: it checks the mobile number, a six-character verification code and
 * a matching new password of at least six characters, then posts them to the server. Tapping the
 * code label requests a verification code for the entered number and starts a 60-second countdown.
 * A Timer ticks once a second on its own thread and posts to the Handler, which updates the label
 * on the main thread. The request callback, the timer and the handler all share the time counter,
 * and setting it to 60 ends the countdown on the next tick.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.Timer;
import java.util.TimerTask;

public class ForgetActivity extends ZDevActivity{
	
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_return)
	private Button head_return;
	
	@BindID(id=R.id.mobileNo_et)//手机号码
	private EditText mobileNo_et;
	@BindID(id=R.id.validateCode_et)//验证码
	private EditText validateCode_et;
	@BindID(id=R.id.newPassWrold_et)//新密码
	private EditText newPassWrold_et;
	@BindID(id=R.id.repeatPassWrold_et)//确认新密码
	private EditText repeatPassWrold_et;
	@BindID(id=R.id.commit_btn)
	private Button commit_btn;
	
	@BindID(id=R.id.code)
	private TextView code;
	
	/**
	 * Seconds elapsed in the current countdown: incremented on the timer thread, read by the
	 * handler, and set to 60 to stop the countdown early.
	 */
	private int time=0;

	/**
	 * A new Timer is made for each code request; the handler cancels it once time reaches 60.
	 */
	private Timer timer;
	
	private Dialog dialog;
	@Override
	public int initLayoutView() {
		return R.layout.activity_forget;
	}

	@Override
	public void initData() {
		head_title.setText("忘记密码");
		dialog=DialogBuildUtils.with().createProgressDialog(this).setMessage("正在提交...").create();
		
	}
   
	
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.validateMobileNO(mobileNo_et.getText().toString())) {
					NewDataToast.makeText(ForgetActivity.this, "请输入正确的手机号码").show();
				}else if (StringUtils.isEmpty(validateCode_et.getText().toString())||validateCode_et.getText().toString().length()!=6) {
					NewDataToast.makeText(ForgetActivity.this, "请输入6位的验证码").show();
				}else if (StringUtils.isEmpty(newPassWrold_et.getText().toString())||newPassWrold_et.getText().toString().length()<6) {
					NewDataToast.makeText(ForgetActivity.this, "请输入6位以上的新密码").show();
				}else if (!newPassWrold_et.getText().toString().equals(repeatPassWrold_et.getText().toString())) {
					NewDataToast.makeText(ForgetActivity.this, "密码输入不一致").show();
				}else {
					
					dialog.show();
					ZHttpPostRequest request = ZRequestCreator.creatorPost(ForgetActivity.this,"http://203.0.113.10/qujing_api/regUser/forgetPwd.htm");
					request.setPostValue("accessId", "YOUR_ACCESS_ID");
					request.setPostValue("mobileNo", mobileNo_et.getText().toString());
					request.setPostValue("password", newPassWrold_et.getText().toString());
					request.setPostValue("validateCode", validateCode_et.getText().toString());
					request.setSign("YOUR_SIGN_KEY");
					request.doRequest(new ResponseListener() {
						 
						@Override
						public void onSuccess(String response) {
							dialog.dismiss(); 
							Success success = BeanUtils.json2Bean(response, Success.class);
							// An unparsable response only closes the dialog; a non-"0000" state
							// shows the server's message and keeps the form open.
							if (success != null) {
								if (success.header.state.equals("0000")) {
									NewDataToast.makeSuccessText(ForgetActivity.this, "修改成功")
											.show();
									finish();
								}else {
									NewDataToast.makeText(ForgetActivity.this, success.header.msg).show();	
								}
							}
						}

						@Override
						public void onFailure() {
							dialog.dismiss(); 
							NewDataToast.makeText(ForgetActivity.this, "修改失败，请重试...").show();	
						}
					});
				}
			}
		});
		code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!StringUtils.validateMobileNO(mobileNo_et.getText().toString())) {
					NewDataToast.makeText(ForgetActivity.this, "请输入正确的手机号码").show();
				}else {
					
					// Resetting before scheduling starts each countdown from 60.
					time=0;
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
								Message message = new Message();
								time++;
								message.what = time;
								// Messages go through the handler because label changes must
								// happen on the main thread, not on the timer thread.
								handler.sendMessage(message);
						}
					};
					timer = new Timer();
					// The first tick fires after 1 ms and sets time to 1, so the label first reads
					// 59, then drops by one each second.
					timer.schedule(task, 1, 1000);
					// The label stays unclickable until the handler restores it at the end of the
					// countdown.
					code.setClickable(false);
					new AsyncExecutor() {
						Success success;
						@Override
						public Message doBackgroundTask() {
							Message message=new Message();
							try {
								RegisterService registerService = new RegisterService();
								success=registerService.verificationCode(mobileNo_et.getText().toString());
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								// what is 1 when the request threw a network error and 0 when a
								// response came back, possibly null.
								message.what=1;
								return message;
							}
							message.what=0;
							return message;
						}
						@Override
						public void doForegroundTask(Message status) {
							// any failure ends the countdown so the code can be requested again
							if (success==null || !success.header.state.equals("0000")) {
								// The server's message is shown only when a response was parsed; a
								// network error relies on the toast from the exception.
								if (status.what==0) {
									time=60;
									if (success!=null) {
										NewDataToast.makeText(ForgetActivity.this, success.header.msg).show();
									}
								}else {
									time=60;
								}
							}
							
						}
					}.execute();
					
				}
				
				
			}
		});
	}
	
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// For example, time 15 shows "(45)". At 60 or more, which includes the forced value
			// after a failed request, the label is reset, made clickable again and the timer is
			// cancelled.
			if (time < 60) {
				code.setTextColor(getResources().getColor(R.color.main_head));
				code.setText("重新发送" + "(" + (60 - time) + ")");
			} else {
				code.setText("重新发送");
				code.setTextColor(getResources()
						.getColor(R.color.main_head_text));
				code.setClickable(true);
				timer.cancel();
			}
		}
	};
	
}
