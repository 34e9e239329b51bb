/*
 * Hosts a single NewQujingFragment in tourist_content under a title bar, and the return button
 * closes the activity.
 */
package com.belvirix.dlife.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.fragment.NewQujingFragment;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevFActivity;
import com.lanrilor.annotation.BindID;

public class TouristActivity extends ZDevFActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	/**
	 * Set in initData, either found by container id in the fragment manager or newly created.
	 */
	private NewQujingFragment consultationFragment = null;
	private FragmentManager fragmentManager;
	@Override
	public int initLayoutView() {
		return R.layout.activity_tourist;
	}

	@Override
	public void initData() {
		head_title.setText("咨询");
		fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A recreated activity gets its fragment back from the manager: it is shown, not added again.
        consultationFragment = (NewQujingFragment) fragmentManager.findFragmentById(R.id.tourist_content);
        if (consultationFragment == null) {
        	consultationFragment = new NewQujingFragment();
        	fragmentTransaction.add(R.id.tourist_content, consultationFragment);
        }else{
        	fragmentTransaction.show(consultationFragment);
        }                
        // commit schedules the add or show, so the fragment is attached once the manager runs the
        // transaction, not on this line.
        fragmentTransaction.commit();		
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
