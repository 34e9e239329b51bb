/*
 * A template for fragments whose subclasses supply a layout id and two setup hooks, run each time
 * the view is created.
 */
package com.lanrilor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilor.util.InjectUtils;

/**
 * Inflates initLayoutView(), binds the @BindID fields from that root, then calls initData() and
 * initViewListener().
 */
public abstract class ZDevFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false leaves attaching the root to the fragment framework.
		View root = inflater.inflate(initLayoutView(), container, false);
		// Binding first lets initData and initViewListener use the bound fields.
		InjectUtils.injectView(this, root);
		initData();
		initViewListener();
		return root;
	}

	public abstract int initLayoutView();

	public abstract void initData();

	public abstract void initViewListener();
}
