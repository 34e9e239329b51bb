/*
 * Supplies the fragment_consultation layout; its data and listener hooks are empty, so no data is
 * loaded and no listeners are attached here.
 */
package com.belvirix.dlife.fragment;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.fragment.ZDevFragment;

/**
 * 资讯的碎片
 */
public class InformationFragment extends ZDevFragment {

	@Override
	public int initLayoutView() {
		return R.layout.fragment_consultation;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViewListener() {
		
	}

}
