/*
 * Serves an endless carousel of identical demo pages. getCount is Integer.MAX_VALUE, and getItem
 * wraps positions onto a three-entry array holding the same home_fling_demo drawable. getView does
 * not consult getItem and sets that drawable on every page directly.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.wisdomqujing.R;

public class DemoImgFlowAdapter extends BaseAdapter{
	
	private int[] resIDs;
	private Context context;
	
	
	public DemoImgFlowAdapter(Context context) {
		super();
		// All three slots are filled with the same drawable, so the modulo in getItem always
		// yields that one resource.
		resIDs = new int[3];
		this.context = context;
		for(int i=0;i<resIDs.length;i++){
			
			resIDs[i] = R.drawable.home_fling_demo;
		}
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Positions wrap onto the array; position 5 maps to index 2.
		return resIDs[position%resIDs.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.flowImg.setImageResource(R.drawable.home_fling_demo);
		return convertView;
	}
	
	private final class ViewHold{
		public ImageView flowImg;
	}
}
