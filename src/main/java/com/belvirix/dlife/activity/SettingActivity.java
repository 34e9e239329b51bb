/*
 * Settings screen showing the image-cache size, a push-notification switch, and links to the
 * welcome screen, the user-feedback screen and an about page. The switch state lives in the
 * "setting" preferences under "isClose", where 1 means on and 0 means off. initData reads it to
 * set the switch's starting position, and the switch listener writes it after registering or
 * unregistering push. Tapping the cache label deletes the image loader's save directory and shows
 * the new size.
 */
package com.belvirix.dlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.wisdomqujing.R;
import com.tencent.android.tpush.XGPushManager;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.MySlipSwitch;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZLoaderCore;
import com.lanrilor.util.FileUtils;

import java.text.DecimalFormat;

public class SettingActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.main_myslipswitch)
	private MySlipSwitch slipswitch_MSL;

	// 关于
	@BindID(id = R.id.setting_about)
	private LinearLayout setting_about;

	// 用户感言
	@BindID(id = R.id.user_feel)
	private LinearLayout user_feel;

	// 欢迎界面
	@BindID(id = R.id.welcome)
	private LinearLayout welcome;

	// 清理图片缓存
	@BindID(id = R.id.pic_cache_tv)
	private TextView pic_cache_tv;

	@Override
	public int initLayoutView() {
		return R.layout.activity_setting;
	}

	@Override
	public void initData() {
		head_title.setText("设置");
		// "#.##" keeps at most two decimals and drops trailing zeros: 3.456 becomes "3.46" and 2.0
		// becomes "2".
		DecimalFormat df = new DecimalFormat("#.##");
		pic_cache_tv.setText("清理图片缓存  "
				+ df.format(FileUtils.getDirSize(ZLoaderCore.get(this).imgSavePath))+"M");

		// 获取SharedPreferences里的值 1表示开 0表示关
		int pushState = getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("isClose", 1);
		if (pushState == 1) {
			slipswitch_MSL.setSwitchState(true);
		} else {
			slipswitch_MSL.setSwitchState(false);
		}

	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Push registration and the stored flag change together, so the next visit to this screen
		// shows the switch as it was left.
		slipswitch_MSL.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {

				if (isSwitchOn) {
					XGPushManager.registerPush(getApplicationContext());
					SharedPreferences preferences = getSharedPreferences(
							"setting", Context.MODE_PRIVATE);
					// commit writes synchronously; its boolean result is ignored.
					preferences.edit().putInt("isClose", 1).commit();
				} else {
					XGPushManager.unregisterPush(getApplicationContext());
					NewDataToast.makeText(SettingActivity.this, "关闭后将收不到重要消息，请注意")
							.show();
					SharedPreferences preferences = getSharedPreferences(
							"setting", Context.MODE_PRIVATE);
					preferences.edit().putInt("isClose", 0).commit();
				}
			}
		});

		// 欢迎界面
		welcome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,
						BeginActivity.class));
			}
		});

		user_feel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,
						UserFeelActivity.class));
			}
		});

		// 关于
		setting_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The about page reuses OnlineBuyActivity, which gets its title through
				// "head_name" and the page through "url".
				Intent intent = new Intent(SettingActivity.this,
						OnlineBuyActivity.class);
				intent.putExtra("head_name", "关于");
				intent.putExtra("url",
						"http://203.0.113.10/qujing_api/app/about.htm");
				startActivity(intent);
			}
		});

		// 清理图片缓存
		pic_cache_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The directory is emptied first and then measured again, so the label shows the
				// remaining size, normally "0M".
				FileUtils.delAllFile(ZLoaderCore.get(SettingActivity.this).imgSavePath);// 清除缓存的图片
				DecimalFormat df = new DecimalFormat("#.##");
				pic_cache_tv
						.setText("清理图片缓存  "
								+ df.format(FileUtils.getDirSize(ZLoaderCore
										.get(SettingActivity.this).imgSavePath))
								+ "M");
				NewDataToast.makeSuccessText(SettingActivity.this, "已清理")
						.show();
			}
		});
	}

}
