/*
 * Builds a fixed menu of post categories, each an icon drawable and a label held as a
 * NameValuePair, and marks one of them as the current choice. The constructor fills the list once.
 * getView reads key as the icon resource and value as the label, and compares position with
 * currentSelectIndex to pick the status icon.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.bean.NameValuePair;
import com.lanrilor.util.InjectUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsTypeAdapter extends BaseAdapter {
	private Context mContext; 
	public List<NameValuePair> nvlist;
	/**
	 * Index of the highlighted row, starting at the first entry; a new value shows only after the
	 * rows are bound again.
	 */
	public int currentSelectIndex = 0;

	public FriendsTypeAdapter(Context context,int type) {
		mContext = context;
		nvlist = new ArrayList<NameValuePair>();
		// Type 1 prepends two entries, giving seven rows instead of five, so the share category
		// sits at position 2 here but at position 0 for any other type.
		if (type == 1) {
			nvlist.add(new NameValuePair(R.drawable.friends_my_focus,"全部"));
			nvlist.add(new NameValuePair(R.drawable.friends_my_focus,"我的关注"));
		}
		nvlist.add(new NameValuePair(R.drawable.friends_share,"社区分享"));
		nvlist.add(new NameValuePair(R.drawable.friends_help,"帮帮忙"));
		nvlist.add(new NameValuePair(R.drawable.friends_tiaosao,"跳蚤市场"));
		nvlist.add(new NameValuePair(R.drawable.friends_tucao,"吐槽"));
		nvlist.add(new NameValuePair(R.drawable.friends_zhaoca,"找茬"));
	}

	@Override
	public int getCount() {
		return nvlist.size();
	}

	@Override
	public Object getItem(int position) {
		return nvlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_friends_type, null);
			hold = new ViewHold();
			InjectUtils.injectView(hold, convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		
		NameValuePair nv = nvlist.get(position);
		// The casts match the constructor, which always stores a drawable id as key and a String
		// as value.
		hold.type_icon.setImageResource((Integer)nv.key);
		hold.type_label.setText((String)nv.value);
		
		// Both branches set the status image, so a recycled row never keeps the icon of the
		// position it showed before.
		if(currentSelectIndex==position){
			hold.type_status.setImageResource(R.drawable.friends_current);
			
		}else{
			hold.type_status.setImageResource(R.drawable.friends_add);
		}
		return convertView;
	}

	public final class ViewHold {
		@BindID(id = R.id.type_icon)
		public ImageView type_icon;
		@BindID(id = R.id.type_label)
		public TextView type_label;
		@BindID(id = R.id.type_status)
		public ImageView type_status;
		
	}

}
