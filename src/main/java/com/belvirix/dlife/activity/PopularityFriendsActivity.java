/*
 * Reuses the activity_tourist layout, titles it, and puts a new FriendsFragment into
 * tourist_content. Unlike the circle-of-friends screen, it keeps no reference to the fragment.
 */
package com.belvirix.dlife.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.fragment.FriendsFragment;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevFActivity;
import com.lanrilor.annotation.BindID;

/**
 * 人气朋友圈
 */
public class PopularityFriendsActivity extends ZDevFActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;

	@Override
	public int initLayoutView() {
		return R.layout.activity_tourist;
	}

	@Override
	public void initData() {
		head_title.setText("人气");
		// The fragment is added on each initData call and is never stored.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.tourist_content, new FriendsFragment()).commit();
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
}
