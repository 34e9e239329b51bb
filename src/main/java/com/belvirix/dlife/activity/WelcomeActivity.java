/*
 * Shows a splash layout for 2500 ms, then picks the next screen from the "isfirst" value in the
 * "first" preferences: BeginActivity when nothing is stored, LoginActivity otherwise.
 */
package com.belvirix.dlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;

public class WelcomeActivity extends ZDevActivity{

	@Override
	public int initLayoutView() {
		return R.layout.activity_welcome;
	}

	@Override
	public void initData() {
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				SharedPreferences preferences = getSharedPreferences("first", Context.MODE_PRIVATE);
				// -1 is the default for a missing key. BeginImgFlowAdapter stores 0 here when its
				// last intro page is tapped, so later launches go to login.
				int isfirst = preferences.getInt("isfirst", -1);
				if(isfirst == -1){
					startActivity(new Intent(WelcomeActivity.this, BeginActivity.class));
				}else{
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					finish();
				}
				finish();
			}
		}, 2500);	
	}

	@Override
	public void initViewListener() {
		
	}

}
