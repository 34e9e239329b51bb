/*
 * Collects a free-text usage review and, when the title bar's submit text is tapped, posts it to
 * the server with the logged-in user's regUserId. Empty input is rejected with a toast before any
 * request is made. A progress dialog covers the request and is dismissed on both success and
 * failure. Only a response whose header state is "0000" shows the success toast and closes the
 * screen. Any other state shows the server's msg and leaves the text in place for another try.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.ResponseStatus;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

public class UserFeelActivity extends ZDevActivity {
	
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.userfeel_edit)
	private EditText userfeel_edit;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_userfeel;
	}

	@Override
	public void initData() {
		head_title.setText("用后感");
		head_service.setText("提交");
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userfeel_edit.length()==0){
					NewDataToast.makeText(UserFeelActivity.this, "请输入用后感").show();
					return;
				}
				
				// Declared final so both response callbacks can dismiss it.
				final Dialog progressDiaog = DialogBuildUtils.with().createProgressDialog(UserFeelActivity.this).setMessage("正在提交").create();
				progressDiaog.show();
				
				ZHttpPostRequest post = ZRequestCreator.creatorPost(UserFeelActivity.this, "http://203.0.113.10/qujing_api/suit/addAfterFell.htm");
				post.setPostValue("accessId", "YOUR_ACCESS_ID");
				post.setPostValue("content", userfeel_edit.getText().toString());
				post.setPostValue("regUserId", ((AppContext)AppContext.getInstance()).user.regUserId);
				post.setSign("YOUR_SIGN_KEY");	
				
				post.doRequest(new ResponseListener(){

					@Override
					public void onSuccess(String response) {
						progressDiaog.dismiss();
						// The body is parsed into ResponseStatus, and its header.state and
						// header.msg decide what the user sees.
						ResponseStatus status = BeanUtils.json2Bean(
								response, ResponseStatus.class);
						if ("0000".equals(status.header.state)) {
							NewDataToast.makeSuccessText(UserFeelActivity.this, "已提交").show();
							finish();
						} else {
							NewDataToast.makeText(UserFeelActivity.this, status.header.msg).show();
						}
					}

					@Override
					public void onFailure() {
						progressDiaog.dismiss();
						NewDataToast.makeText(UserFeelActivity.this, "提交失败").show();
					}});	
				
			}
		});
	}

}
