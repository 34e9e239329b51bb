/*
 * Switches between an information fragment and a map fragment inside R.id.cell_content. initData
 * stores the fragment manager and adds the information fragment. radioBtnClick then hides every
 * fragment created so far and adds or shows the chosen one, all in one transaction. Each fragment
 * is created at most once and is afterwards only hidden and shown, never replaced, so its state
 * survives switching.
 */
package com.belvirix.dlife.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.fragment.CellInforFragment;
import com.belvirix.dlife.fragment.CellMapFragment;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevFActivity;
import com.lanrilor.annotation.BindID;

/**
 * 小区概况【活动】
 * 
 */
public class CellInformationActivity extends ZDevFActivity {
	
	/**
	 * Null until first selected; created lazily in radioBtnClick.
	 */
	private CellMapFragment cellMapFragment = null;
	private CellInforFragment cellInforFragment = null;
	private FragmentManager fragmentManager;
	

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_cellinformation;
	}

	@Override
	public void initData() {
		head_title.setText("小区概况");
		// radioBtnClick uses this field, so initData must run before any radio click.
		fragmentManager=getSupportFragmentManager();
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		// On a fresh start the field is null, so the information fragment is added here as the
		// initial view.
		if(cellInforFragment==null){
			cellInforFragment=new CellInforFragment();
			fragmentTransaction.add(R.id.cell_content,cellInforFragment);
		}else{
			fragmentTransaction.show(cellInforFragment);
		}
		fragmentTransaction.commit();
	}
	public void radioBtnClick(View v){
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		// Hiding every existing fragment first leaves only the chosen one visible after commit.
		hiddenFragment(fragmentTransaction);
		// An id matching neither case commits with both fragments hidden.
		switch (v.getId()) {
		case R.id.radio_new:
			if(cellInforFragment==null){
				cellInforFragment=new CellInforFragment();
				fragmentTransaction.add(R.id.cell_content,cellInforFragment);
			}else{
				fragmentTransaction.show(cellInforFragment);
			}
			break;
			case R.id.radio_my:
			if(cellMapFragment==null){
				cellMapFragment=new CellMapFragment();
				fragmentTransaction.add(R.id.cell_content,cellMapFragment);
			}else{
				fragmentTransaction.show(cellMapFragment);
			}
			break;
		}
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
	
	/**
	 * Skips fragments not yet created, so it is safe to call before either exists.
	 */
	private void hiddenFragment(FragmentTransaction fragmentTransaction){
		if(cellMapFragment!=null){
			fragmentTransaction.hide(cellMapFragment);
		}
		if(cellInforFragment!=null){
			fragmentTransaction.hide(cellInforFragment);
		}
	}
}
