/*
 * Swipe viewer that shows the "picList" string-list extra through ImgFlowAdapter. It opens at the
 * index given by the "position" extra, or at 0 when that extra is absent.
 */
package com.belvirix.dlife.activity;

import com.belvirix.dlife.adapter.ImgFlowAdapter;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.ViewFlow;

import java.util.ArrayList;

/**
 * 左右滑动查看多张图片,从position开始
 */
public class PicHuaDongActivity extends ZDevActivity {
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	@Override
	public int initLayoutView() {
		return R.layout.activity_pichd;
	}

	@Override
	public void initData() {
		ArrayList<String> picList = getIntent().getStringArrayListExtra("picList");
		main_viewflow.setAdapter(new ImgFlowAdapter(this, picList));
		// The position is an index into picList; the first picture is 0.
		main_viewflow.setSelection(getIntent().getIntExtra("position", 0));
	}

	@Override
	public void initViewListener() {

	}

}
