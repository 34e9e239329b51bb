/*
 * Second registration step. It collects a phone number, an SMS verification code, a nickname, a
 * real name and a password, then posts them with the numberId received from the launching Intent.
 * On success it logs the user in and opens MainActivity. The next button stays unclickable until
 * the terms checkbox is ticked. Requesting a code starts a one-second Timer whose ticks go through
 * handler to the UI thread, where the shared time counter drives a 60-second countdown on the code
 * view. A failed code request sets time to 60, so the next tick ends the countdown and re-enables
 * the view.
 */
package com.belvirix.dlife.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 注册
 */
@SuppressLint("NewApi")
public class RegisterTwoActivity extends ZDevActivity {

    @BindID(id = R.id.head_return)
    private Button head_return;
    @BindID(id = R.id.head_title)
    private TextView head_title;
    @BindID(id = R.id.checkBox)
    private CheckBox checkBox;
    @BindID(id = R.id.infor)
    private TextView infor;
    @BindID(id = R.id.next_btn)
    private Button next_btn;

    @BindID(id = R.id.mobileNo)
    private EditText mobileNo;
    @BindID(id = R.id.validateCode)
    private EditText validateCode;
    @BindID(id = R.id.code)
    private TextView code;

    @BindID(id = R.id.nick_name)
    private EditText nick_name;
    @BindID(id = R.id.user_name)
    private EditText user_name;

    @BindID(id = R.id.passwrold)
    private EditText passwrold;
    @BindID(id = R.id.passwroldConfirm)
    private EditText passwroldConfirm;

    /**
     * A new Timer is created on every accepted code request; handler cancels it once time reaches
     * 60.
     */
    private Timer timer;
    /**
     * Seconds elapsed since the last code request. The timer thread and doForegroundTask write it,
     * and handler reads it. Any value of 60 or more ends the countdown on the next tick.
     */
    private int time = 0;

    private Dialog dialog;

    /**
     * Read from the launching Intent's "numberId" extra and sent unchanged with the registration
     * request.
     */
    private String numberId;


    @Override
    public int initLayoutView() {
        return R.layout.activity_register_three;
    }

    @Override
    public void initData() {
        numberId = getIntent().getStringExtra("numberId");
        // The button starts inactive; only checkBox's listener can switch it to clickable.
        next_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_liu));
        next_btn.setClickable(false);
        head_title.setText("注册");

        dialog = DialogBuildUtils.with().createProgressDialog(RegisterTwoActivity.this).setMessage("正在注册...").create();
    }

    @Override
    public void initViewListener() {
        // Ticking the checkbox is the only way to enable next_btn. Unticking restores the inactive
        // background and blocks clicks again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    next_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_click_bg));
                    next_btn.setClickable(true);
                } else {
                    next_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_liu));
                    next_btn.setClickable(false);
                }
            }
        });
        head_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegisterTwoActivity.this.finish();
            }
        });
        infor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service terms page in OnlineBuyActivity, passing the page address and
                // the title as extras.
                Intent intent = new Intent(RegisterTwoActivity.this, OnlineBuyActivity.class);
                intent.putExtra("url", "http://203.0.113.10/qujing_api/app/regService.htm?accessId=YOUR_ACCESS_ID");
                intent.putExtra("head_name", "服务条款");
                startActivity(intent);

            }
        });

        code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // An invalid number only gets a toast: no timer is started and no request is made.
                if (StringUtils.validateMobileNO(mobileNo.getText().toString())) {

                    //开启倒计时
                    time = 0;
                    TimerTask task = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            // Runs on the Timer thread, so the UI change is posted to handler
                            // instead of being made here.
                            time = time + 1;
                            message.what = time;
                            handler.sendMessage(message);
                        }
                    };
                    timer = new Timer();
                    // The first tick comes after 1 ms and then one every 1000 ms. For example, the
                    // tick that raises time to 5 makes the label read 55.
                    timer.schedule(task, 1, 1000);

                    //开启client请求验证码
                    code.setClickable(false);
                    new AsyncExecutor() {
                        Success result;

                        @Override
                        public Message doBackgroundTask() {
                            Message message = new Message();
                            try {
                                RegisterService registerService = new RegisterService();
                                // The code request runs off the UI thread. A
                                // NetConnectErrorException shows its own toast and yields what =
                                // 1, while a completed call yields what = 0.
                                result = registerService.verificationCode(mobileNo.getText().toString());
                            } catch (NetConnectErrorException e) {
                                e.showErrorToast();
                                message.what = 1;
                                return message;
                            }
                            message.what = 0;
                            return message;
                        }

                        @Override
                        public void doForegroundTask(Message status) {
                            // Only a failed outcome changes state here: a null result or a header
                            // state other than "0000". Setting time to 60 lets the next timer tick
                            // end the countdown early, so the user can ask again at once. A
                            // successful send leaves the countdown running.
                            if (result == null || !result.header.state.equals("0000")) {
                                // The server's message is shown only when status.what is 0 and a
                                // result came back. The network-error path already toasted in
                                // doBackgroundTask.
                                if (status.what == 0) {
                                    time = 60;
                                    if (result != null) {
                                        NewDataToast.makeText(RegisterTwoActivity.this, result.header.msg).show();
                                    }
                                } else {
                                    time = 60;
                                }
                            }
                        }
                    }.execute();

                } else {
                    NewDataToast.makeText(RegisterTwoActivity.this, "请输入正确的手机号码").show();
                }
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, so each click shows at
                // most one toast. The code must be exactly 6 characters, and the two password
                // fields must match exactly.
                if (!StringUtils.validateMobileNO(mobileNo.getText().toString())) {
                    NewDataToast.makeText(RegisterTwoActivity.this, "请输入正确的手机号码").show();
                } else if (StringUtils.isEmpty(validateCode.getText().toString()) || validateCode.getText().toString().length() != 6) {
                    NewDataToast.makeText(RegisterTwoActivity.this, "请输入正确的验证码").show();
                } else if (StringUtils.isEmpty(nick_name.getText().toString())) {
                    NewDataToast.makeText(RegisterTwoActivity.this, "请填写昵称").show();
                } else if (StringUtils.isEmpty(user_name.getText().toString())) {
                    NewDataToast.makeText(RegisterTwoActivity.this, "请填写真实姓名").show();
                } else if (StringUtils.isEmpty(passwrold.getText().toString())) {
                    NewDataToast.makeText(RegisterTwoActivity.this, "请输入密码").show();
                } else if (!passwrold.getText().toString().equals(passwroldConfirm.getText().toString())) {
                    NewDataToast.makeText(RegisterTwoActivity.this, "密码输入不一致").show();
                } else {
                    // Shown before the request and dismissed in both onSuccess and onFailure.
                    dialog.show();
                    ZHttpPostRequest post = ZRequestCreator.creatorPost(RegisterTwoActivity.this, "http://203.0.113.10/qujing_api/regUser/regUser.htm");
                    post.setPostValue("accessId", "YOUR_ACCESS_ID");
                    post.setPostValue("nickName", nick_name.getText().toString());
                    post.setPostValue("mobileNo", mobileNo.getText().toString());
                    post.setPostValue("password", passwrold.getText().toString());
                    post.setPostValue("numberId", numberId);
                    post.setPostValue("regUserName", user_name.getText().toString());
                    post.setPostValue("validateCode", validateCode.getText().toString());
                    post.setSign("YOUR_SIGN_KEY");
                    post.doRequest(new ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            dialog.dismiss();
                            // An empty body, an unparseable body or a state other than "0000"
                            // keeps the user on this screen. Only a parsed failure shows the
                            // server's message.
                            if (!StringUtils.isEmpty(response)) {
                                LoginTotal loginTotal = BeanUtils.json2Bean(response, LoginTotal.class);
                                if (loginTotal != null && loginTotal.header.state.equals("0000")) {
                                    NewDataToast.makeSuccessText(RegisterTwoActivity.this, "登陆成功").show();
                                    AppContext app = (AppContext) AppContext.getInstance();
                                    // The returned user data goes to AppContext before
                                    // MainActivity starts. This screen then finishes, so Back does
                                    // not return to it.
                                    app.loginInfo(loginTotal.data);
                                    startActivity(new Intent(RegisterTwoActivity.this, MainActivity.class));
                                    RegisterTwoActivity.this.finish();
                                } else {
                                    if (loginTotal != null)
                                        NewDataToast.makeText(RegisterTwoActivity.this, loginTotal.header.msg).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        next_btn.setClickable(false); // setOnClickListener made it clickable again
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reads the shared time field, not msg.what. Below 60 the label shows the seconds
            // left, e.g. time 12 shows 48. At 60 or above the label resets, the view becomes
            // clickable again and the timer is cancelled so no more ticks arrive.
            if (time < 60) {
                code.setTextColor(getResources().getColor(R.color.main_head));
                code.setText("重新发送(" + (60 - time) + ")");
            } else {
                code.setText("重新发送");
                code.setTextColor(getResources().getColor(R.color.main_head_text));
                code.setClickable(true);
                timer.cancel();
            }
        }
    };

}
