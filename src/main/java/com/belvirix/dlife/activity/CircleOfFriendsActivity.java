/*
 * Hosts a CircleOfFriendsFragment in the tourist_content container under a titled header with a
 * back button. It keeps a reference to the fragment so that scroll requests can be forwarded to
 * it.
 */
package com.belvirix.dlife.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.fragment.CircleOfFriendsFragment;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevFActivity;
import com.lanrilor.annotation.BindID;

/**
 * 朋友圈
 */
public class CircleOfFriendsActivity extends ZDevFActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	private CircleOfFriendsFragment circleOfFriendsFragment;

	@Override
	public int initLayoutView() {
		return R.layout.activity_tourist;
	}

	@Override
	public void initData() {
		head_title.setText("社区朋友圈");
		circleOfFriendsFragment = new CircleOfFriendsFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.tourist_content, circleOfFriendsFragment).commit();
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
	 * Forwards to the fragment created in initData, so this must not be called before initData has
	 * run.
	 */
	public void listViewscroll(int position, String topicId) {
		circleOfFriendsFragment.listViewscroll(position, topicId);
	}
}
