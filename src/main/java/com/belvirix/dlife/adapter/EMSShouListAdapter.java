/*
 * Lists pickup parcels, each with a checkbox, and keeps checkedResults (the records ticked so far)
 * in step with each record's isChecked flag. getView restores the box from isChecked. The change
 * listener updates both the flag and the list, reading the record from the checkbox tag set just
 * before. all_check_btn must be assigned from outside before any box is unticked, since the
 * listener dereferences it.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvirix.dlife.bean.EMSEntity;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;

import java.util.ArrayList;
import java.util.List;

public class EMSShouListAdapter extends BaseAdapter {
	
	public Context context;
	public List<EMSEntity.Result> list;
	
	/**
	 * Starts empty in the constructor. A record never appears twice, because every add and remove
	 * checks contains first.
	 */
	public  List<EMSEntity.Result> checkedResults;
	
	/**
	 * Not set by the constructor; the owner of the adapter assigns it.
	 */
	public CheckBox all_check_btn;
	
	public EMSShouListAdapter(Context context,List<EMSEntity.Result> list) {
		this.context = context;
		this.list = list;
		
		this.checkedResults = new ArrayList<EMSEntity.Result>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_ems_shoujian, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		EMSEntity.Result result = list.get(position);
		// The tag is set before setChecked, so any listener that fires during the restore reads
		// this row's record.
		viewHold.checkbox.setTag(result);
		//设置CheckBox的状态
		if(result.isChecked){
			viewHold.checkbox.setChecked(true);
		}else{
			viewHold.checkbox.setChecked(false);
		}
		
		viewHold.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				EMSEntity.Result result = (EMSEntity.Result) buttonView.getTag();
				
				if(isChecked){
					result.isChecked = true;
					// The contains test keeps a record that is ticked again from entering the list
					// a second time.
					if(!checkedResults.contains(result)){
						checkedResults.add(result);
					}
				}else{
					// Unticking any row also unticks the select-all box. Its tag is set to true
					// first, so the tag is already in place when a change listener on that box
					// runs.
					if(all_check_btn.isChecked()){
						all_check_btn.setTag(true);
						all_check_btn.setChecked(false);
					}
					result.isChecked = false;
					if(checkedResults.contains(result)){
						checkedResults.remove(result);
					}
				}
			}
		});
		viewHold.express_name.setText("快递公司:"+result.expressCompanyName); 
		viewHold.express_order.setText("快递单号:"+result.expressOrder);
		return convertView;
	}
	
	private final class ViewHold  {
		@BindID(id = R.id.checkbox)
		public CheckBox checkbox;
		@BindID(id = R.id.express_name)
		public TextView express_name;
		@BindID(id = R.id.express_order)
		public TextView express_order;
	}

}
