/*
 * Hosts three parcel fragments in R.id.ems_content and switches between them with a radio bar.
 * Each fragment is kept once created and is hidden or shown rather than replaced. initData puts
 * the ShouJian fragment in place first. radiobottomClick hides every existing fragment, then adds
 * or shows the chosen one, creating it on first use. isShowShouJian records whether ShouJian is
 * visible, so onStart reloads its data only while it is showing; onResume passes resume on to the
 * history fragment.
 */
package com.belvirix.dlife.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.fragment.EMSHistoryFragment;
import com.belvirix.dlife.fragment.EMSSendFragment;
import com.belvirix.dlife.fragment.EMSShouJianFragment;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevFActivity;
import com.lanrilor.annotation.BindID;

public class EMSActivity extends ZDevFActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private Button head_return;

	private FragmentManager fragmentManager;

	private EMSShouJianFragment emsShouJianFragment;

	private EMSSendFragment emsSendFragment;

	private EMSHistoryFragment emsHistoryFragment;

	/**
	 * True while the ShouJian fragment is on screen; it starts true because initData shows that
	 * fragment first.
	 */
	private boolean isShowShouJian = true;

	@Override
	public int initLayoutView() {
		return R.layout.activity_ems;
	}

	@Override
	public void initData() {
		head_title.setText("我的快递");
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (emsShouJianFragment == null) {
			emsShouJianFragment = new EMSShouJianFragment();
			fragmentTransaction.add(R.id.ems_content, emsShouJianFragment);
		} else {
			fragmentTransaction.show(emsShouJianFragment);
		}
		fragmentTransaction.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// emsShouJianFragment is used here without a null check, so initData must have created it
		// before the first onStart.
		if (isShowShouJian){
			emsShouJianFragment.loadData();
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
	}

	/**
	 * Each fragment is built only on its first selection and reused afterwards, so its state
	 * survives switching; an id that matches no case leaves every fragment hidden.
	 */
	public void radiobottomClick(View v) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		hiddenFragment(fragmentTransaction);
		switch (v.getId()) {
		case R.id.radio_shoujian:
			if (emsShouJianFragment == null) {
				emsShouJianFragment = new EMSShouJianFragment();
				fragmentTransaction.add(R.id.ems_content, emsShouJianFragment);
			} else {
				fragmentTransaction.show(emsShouJianFragment);
			}
			isShowShouJian = true;
			break;
		case R.id.radio_send:
			if (emsSendFragment == null) {
				emsSendFragment = new EMSSendFragment();
				fragmentTransaction.add(R.id.ems_content, emsSendFragment);
			} else {
				fragmentTransaction.show(emsSendFragment);
			}
			isShowShouJian = false;
			break;
		case R.id.radio_history:
			if (emsHistoryFragment == null) {
				emsHistoryFragment = new EMSHistoryFragment();
				fragmentTransaction.add(R.id.ems_content, emsHistoryFragment);
			} else {
				fragmentTransaction.show(emsHistoryFragment);
			}
			isShowShouJian = false;
			break;
		default:
			break;
		}

	}

	private void hiddenFragment(FragmentTransaction fragmentTransaction) {
		if (null != emsShouJianFragment)
			fragmentTransaction.hide(emsShouJianFragment);
		if (null != emsSendFragment)
			fragmentTransaction.hide(emsSendFragment);
		if (null != emsHistoryFragment)
			fragmentTransaction.hide(emsHistoryFragment);
		fragmentTransaction.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history fragment is hidden rather than removed, so its onResume is called directly
		// here each time the activity resumes, whether or not it is visible.
		if (emsHistoryFragment != null)
			emsHistoryFragment.onResume();
	}

}
