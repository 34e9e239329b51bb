/*
 * Hosts the main screen: a sliding layout with a settings pane and a content area whose fragment
 * is switched by the footer navigation buttons. initData starts a version check, sets the title,
 * and adds the settings fragment and the home fragment in one transaction. radiobottomClick then
 * hides every fragment created so far, shows or lazily adds the one for the pressed button, and
 * adjusts the header to match. Each content fragment is created at most once and kept in a field,
 * so switching tabs reuses the same instance. Pressing back asks for confirmation before calling
 * onTerminate on the AppContext.
 */
package com.belvirix.dlife.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.fragment.CircleOfFriendsFragment;
import com.belvirix.dlife.fragment.ClassificationFragment;
import com.belvirix.dlife.fragment.DemoMainFragment;
import com.belvirix.dlife.fragment.NewQujingFragment;
import com.belvirix.dlife.fragment.PropertyFragment;
import com.belvirix.dlife.fragment.SettingFragment;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevFActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.SlidingLayout;
import com.lanrilor.version.VersionManager;

public class MainActivity extends ZDevFActivity {

	@BindID(id = R.id.head_return)
	private ImageButton head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.main_content)
	private FrameLayout main_content;

	@BindID(id = R.id.head_service)
	private ImageButton head_service;

	@BindID(id = R.id.main_linearlayout_footer)
	public LinearLayout main_linearlayout_footer;

	@BindID(id = R.id.sliding_view)
	private SlidingLayout sliding_view;

	@BindID(id = R.id.main_head)
	private RelativeLayout main_head;

	/**
	 * Lazily created content fragments. A null field means that tab has never been opened, so
	 * hiddenFragment skips it and radiobottomClick creates and adds it.
	 */
	private NewQujingFragment consultationFragment = null;
	private DemoMainFragment demomainFragment = null;
	private PropertyFragment propertyFragment = null;
	private ClassificationFragment foundFragment = null;
	private CircleOfFriendsFragment friendsFragment = null;

	/**
	 * Set in initData and used by radiobottomClick, so the footer buttons must not fire before
	 * initData has run.
	 */
	private FragmentManager fragmentManager;

	private SettingFragment settingFragment;

	@Override
	public int initLayoutView() {
		// The layout comes from the framework library's R class, while the view ids bound above
		// come from the app's R, so both must agree on the ids.
		return com.lanrilor.framework.R.layout.activity_main;
	}

	/**
	 * Flips the footer between VISIBLE and GONE. GONE, unlike INVISIBLE, also gives up the
	 * footer's layout space.
	 */
	public void toggleFooter() {
		if (main_linearlayout_footer.getVisibility() == View.VISIBLE) {
			main_linearlayout_footer.setVisibility(View.GONE);
		} else {
			main_linearlayout_footer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		sliding_view.setScrollEvent(main_content);
		// The version check starts before any fragment is added, and its result is not read here.
		VersionManager
				.with(this)
				.checkVersion(
						"http://203.0.113.10/qujing_api/sysUpdate/findSysUpdate.htm?accessId=YOUR_ACCESS_ID&sysType=1&sign=YOUR_SIGN",
						false);
		head_title.setText("曲靖智慧社区");
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// On a fresh activity both fields are null, so both fragments are added. The show branches
		// apply only if initData runs again on the same instance.
		if (null == settingFragment) {
			settingFragment = new SettingFragment();
			fragmentTransaction.add(R.id.slid_setting_content, settingFragment);
		} else {
			fragmentTransaction.show(settingFragment);
		}
		if (demomainFragment == null) {
			demomainFragment = new DemoMainFragment();
			fragmentTransaction.add(R.id.main_content, demomainFragment);
		} else {
			fragmentTransaction.show(demomainFragment);
		}
		fragmentTransaction.commit();
	}

	public void radiobottomClick(View v) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Hiding every existing fragment first leaves exactly one content fragment visible after
		// commit. For example, going from home to the friends tab hides home and adds or shows
		// friends in the same transaction. An unknown view id falls to default and leaves the
		// content area empty.
		hiddenFragment(fragmentTransaction);

		switch (v.getId()) {
		case R.id.navig_btn_main:
			// isShown is false after the friends tab has set the header to GONE, so the other tabs
			// restore it here.
			if (!main_head.isShown()) {
				main_head.setVisibility(View.VISIBLE);
				
			}
			head_title.setText("曲靖智慧社区");
			// Only the home tab shows the return and service buttons; every other tab hides them.
			head_return.setVisibility(View.VISIBLE);
			head_service.setVisibility(View.VISIBLE);
			if (demomainFragment == null) {
				demomainFragment = new DemoMainFragment();
				fragmentTransaction.add(R.id.main_content, demomainFragment);
			} else {
				fragmentTransaction.show(demomainFragment);
			}
			break;
		case R.id.navig_btn_circle:
			// The friends tab is the only one that hides the whole header bar, not just its
			// buttons.
			main_head.setVisibility(View.GONE);
			head_title.setText("朋友圈");
			head_return.setVisibility(View.GONE);
			head_service.setVisibility(View.GONE);
			if (friendsFragment == null) {
				friendsFragment = new CircleOfFriendsFragment();
				fragmentTransaction.add(R.id.main_content, friendsFragment);
			} else {
				fragmentTransaction.show(friendsFragment);
			}
			break;
		case R.id.navig_btn_new:
			if (!main_head.isShown()) {
				main_head.setVisibility(View.VISIBLE);
			}
			head_title.setText("资讯");
			head_return.setVisibility(View.GONE);
			head_service.setVisibility(View.GONE);
			if (consultationFragment == null) {
				consultationFragment = new NewQujingFragment();
				fragmentTransaction.add(R.id.main_content, consultationFragment);
			} else {
				fragmentTransaction.show(consultationFragment);
			}
			break;
		case R.id.navig_btn_wuye:
			if (!main_head.isShown()) {
				main_head.setVisibility(View.VISIBLE);
				
			}
			head_title.setText("物业");
			head_return.setVisibility(View.GONE);
			head_service.setVisibility(View.GONE);
			if (propertyFragment == null) {
				propertyFragment = new PropertyFragment();
				fragmentTransaction.add(R.id.main_content, propertyFragment);
			} else {
				fragmentTransaction.show(propertyFragment);
			}
			break;
		case R.id.navig_btn_discover:
			if (!main_head.isShown()) {
				main_head.setVisibility(View.VISIBLE);
			}
			head_title.setText("快送");
			head_return.setVisibility(View.GONE);
			head_service.setVisibility(View.GONE);
			if (foundFragment == null) {
				foundFragment = new ClassificationFragment();
				fragmentTransaction.add(R.id.main_content, foundFragment);
			} else {
				fragmentTransaction.show(foundFragment);
			}
			break;

		default:
			break;
		}
		fragmentTransaction.commit();

	}

	/**
	 * It only hides and never removes, so each fragment stays attached and keeps its state between
	 * tab switches.
	 */
	private void hiddenFragment(FragmentTransaction fragmentTransaction) {
		if (consultationFragment != null) {
			fragmentTransaction.hide(consultationFragment);
		}
		if (demomainFragment != null) {
			fragmentTransaction.hide(demomainFragment);
		}
		if (propertyFragment != null) {
			fragmentTransaction.hide(propertyFragment);
		}
		if (foundFragment != null) {
			fragmentTransaction.hide(foundFragment);
		}
		if (friendsFragment != null) {
			fragmentTransaction.hide(friendsFragment);
		}
		
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header's return button toggles the sliding panel between its two layouts
				// instead of leaving the screen.
				if (sliding_view.isLeftLayoutVisible()) {
					sliding_view.scrollToRightLayout();
				} else {
					sliding_view.scrollToLeftLayout();
				}

			}
		});

		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MyActivity.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back never closes the activity directly. It opens a hint dialog whose left button calls
		// onTerminate and whose right button has no listener of its own.
		DialogBuildUtils
				.with()
				.createHintDialog(this)
				.setTitle("提示")
				.setMessage("确认是否退出?")
				.setLeftButton("退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppContext.getInstance().onTerminate();
					}
				}).setRigthButton("取消", null).create().show();
	}

}
