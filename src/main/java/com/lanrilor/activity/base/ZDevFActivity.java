/*
 * Same lifecycle as ZDevActivity, but built on FragmentActivity so subclasses can host support
 * fragments. It registers with ZDevAppContext, binds views, runs initData then initViewListener,
 * and does not send onActivityResult to ImgChoiceUtils.
 */
package com.lanrilor.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.InjectUtils;

/**
 * ZDevActivity on a support FragmentActivity.
 */
public abstract class ZDevFActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZDevAppContext.getInstance().addActivity(this);
		setContentView(initLayoutView());
		InjectUtils.injectView(this, getWindow().getDecorView());
		initData();
		initViewListener();
	}

	@Override
	protected void onDestroy() {
		ZDevAppContext.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public abstract int initLayoutView();

	public abstract void initData();

	public abstract void initViewListener();
}
