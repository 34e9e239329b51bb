/*
 * Side menu with four buttons: open settings, open the family invitation screen, check for a new
 * version, and log out. initData does nothing; all behaviour is in the click listeners.
 */
package com.belvirix.dlife.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belvirix.dlife.activity.InvitefamilyActivity;
import com.belvirix.dlife.activity.LoginActivity;
import com.belvirix.dlife.activity.SettingActivity;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.version.VersionManager;

/**
 * 主页侧滑菜单
 */
public class SettingFragment extends ZDevFragment {

	@BindID(id = R.id.setting_btn)
	private Button setting_btn;
	@BindID(id = R.id.invitefamily_btn)
	private Button invitefamily_btn;
	@BindID(id = R.id.version_update_btn)
	private Button version_update_btn;
	@BindID(id = R.id.exit)
	private Button exit;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_setting;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViewListener() {
		setting_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});
		invitefamily_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InvitefamilyActivity.class));
			}
		});
		version_update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every request parameter, sign included, is already in the query string of the
				// URL instead of being set on a request object.
				VersionManager
						.with(getActivity())
						.checkVersion(
								"http://203.0.113.10/qujing_api/sysUpdate/findSysUpdate.htm?accessId=YOUR_ACCESS_ID&sysType=1&sign=YOUR_SIGN",
								true);
			}
		});
		// Logs out, opens the login screen, then finishes the host activity so Back from login
		// does not return to it.
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppContext) AppContext.getInstance()).logout();
				// logout runs before the login screen starts, so the cleared state is in place
				// when login opens.
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			}
		});
	}
}
