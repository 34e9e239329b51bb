/*
 * Sets up a sliding image pager filled by BeginImgFlowAdapter, with its circle indicator hidden.
 * initData hides the indicator and then calls doSlide, which wires the adapter, side buffer,
 * indicator and time span, and starts at the first page.
 */
package com.belvirix.dlife.activity;

import android.util.DisplayMetrics;
import android.view.View;

import com.belvirix.dlife.adapter.BeginImgFlowAdapter;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;

public class BeginActivity extends ZDevActivity {

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@Override
	public int initLayoutView() {
		return R.layout.activity_begin;
	}

	@Override
	public void initData() {
		main_viewflowindic.setVisibility(View.GONE);
		doSlide();
	}

	@Override
	public void initViewListener() {
		// The switch callback is intentionally a no-op.
		main_viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {

			}
		});
	}

	private void doSlide() {
		main_viewflow.setAdapter(new BeginImgFlowAdapter(this));
		main_viewflow.setmSideBuffer(4);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Uses the same count of 4 as the side buffer, sized against the screen width read just
		// above.
		main_viewflowindic.setCircleCount(displayMetrics.widthPixels, 4);
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
	}
}
