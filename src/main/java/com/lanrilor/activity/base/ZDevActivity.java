/*
 * Base activity that registers each instance in ZDevAppContext's list from onCreate until
 * onDestroy. Subclasses supply the layout id and two setup hooks. View binding is handed the decor
 * view, which holds the layout's views only after setContentView, so the order of these calls
 * matters.
 */
package com.lanrilor.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.ImgChoiceUtils;
import com.lanrilor.util.InjectUtils;

/**
 * Sets the layout of initLayoutView(), binds the @BindID fields, then calls initData() and
 * initViewListener().
 */
public abstract class ZDevActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance returns null until the Application's onCreate has run, so this relies on
		// ZDevAppContext being the app's Application class.
		ZDevAppContext.getInstance().addActivity(this);
		setContentView(initLayoutView());
		InjectUtils.injectView(this, getWindow().getDecorView());
		// initData runs before initViewListener, so listeners can use whatever the first hook set
		// up.
		initData();
		initViewListener();
	}

	@Override
	protected void onDestroy() {
		ZDevAppContext.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Hands camera and gallery results to ImgChoiceUtils.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ImgChoiceUtils.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	public abstract int initLayoutView();

	public abstract void initData();

	public abstract void initViewListener();
}
