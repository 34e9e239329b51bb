/*
 * Supplies the fragment_found layout; its data and listener hooks are empty, so nothing is loaded
 * or wired here.
 */
package com.belvirix.dlife.fragment;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.fragment.ZDevFragment;

public class FoundFragment extends ZDevFragment {

	@Override
	public int initLayoutView() {
		return R.layout.fragment_found;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initViewListener() {
	
	}
}
