/*
 * Fills list rows with repair orders from a caller-supplied list, showing each order's number,
 * state and handler, plus an evaluate button whose label, background and enablement follow the
 * order's stateSort. Rows are recycled through a ViewHold kept in the row's tag, and InjectUtils
 * fills its views from their BindID annotations. The button carries that same holder in its tag,
 * so its click handler reads the position stored at the latest bind and opens CommentActivity with
 * that order's repairWorkId.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.activity.CommentActivity;
import com.belvirix.dlife.bean.RepairList.ResultsList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class RepairListAdapter extends BaseAdapter {
	
	/**
	 * Used both to load button backgrounds and to start CommentActivity from a click.
	 */
	public Context context;
	private LayoutInflater listContainer;
	/**
	 * Held by reference, so getCount, getItem and the click handler all see the caller's current
	 * list contents.
	 */
	public List<ResultsList> resultsList;
	
	
	public RepairListAdapter(Context context, List<ResultsList> tResultsList){
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.resultsList = tResultsList;
	}
	
	@Override
	public int getCount() {
		return resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if(convertView == null){
			// Inflated with no parent, so the row is not attached here; the ListView attaches the
			// returned view itself.
			convertView = listContainer.inflate(R.layout.repairlist_item, null);
			hold = new ViewHold();
			InjectUtils.injectView(hold, convertView);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold)convertView.getTag();
		}
		
		// Refreshed on every bind because a recycled row's button keeps the same holder, and a
		// click must resolve to the row now shown.
		hold.position = position;
		ResultsList tResultListItem = (ResultsList)getItem(position);
		hold.repairWorkId.setText("报修单号："+tResultListItem.repairWorkId);
		hold.stateName.setText("报修状态："+tResultListItem.stateName);
		
		// An empty or missing handler name shows a fixed placeholder after the label instead of an
		// empty value.
		if(!StringUtils.isEmpty(tResultListItem.repairmanName))
		{
			hold.repairmanName.setText("处理人："+tResultListItem.repairmanName);
		}else{
			hold.repairmanName.setText("处理人：待安排");
		}
		// Only stateSort "3" enables evaluation and uses the highlighted background; "4" shows the
		// evaluated label, and any other value keeps the evaluate label but disabled. Every branch
		// sets the text, isClickable and background, so a recycled row never keeps the previous
		// order's look.
		if(tResultListItem.stateSort.equals("3")){
			hold.pj_btn.setText("评价");
			hold.isClickable = true;
			Drawable btnBackground = context.getResources().getDrawable(R.drawable.login_btn_bg);
			hold.pj_btn.setBackgroundDrawable(btnBackground);
		}else if(tResultListItem.stateSort.equals("4")){
			hold.pj_btn.setText("已评价");
			hold.isClickable = false;
			Drawable btnBackground = context.getResources().getDrawable(R.drawable.login_btn_liu);
			hold.pj_btn.setBackgroundDrawable(btnBackground);
		}else{
			hold.pj_btn.setText("评价");
			hold.isClickable = false;
			Drawable btnBackground = context.getResources().getDrawable(R.drawable.login_btn_liu);
			hold.pj_btn.setBackgroundDrawable(btnBackground);
		}
		
		hold.pj_btn.setTag(hold);
		// The button itself stays enabled in every state; clicks on rows whose isClickable is
		// false still arrive here but do nothing.
		hold.pj_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ViewHold holder = (ViewHold)v.getTag();
				
				if(holder.pj_btn == v){
					if(holder.isClickable)
					{
						Intent tIntent = new Intent(context,CommentActivity.class);
						// The list is read at click time, so holder.position must still be a valid
						// index into resultsList.
						tIntent.putExtra("repairWorkId", resultsList.get(holder.position).repairWorkId);
						context.startActivity(tIntent);
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Filled by InjectUtils from each BindID id on inflation; position and isClickable change on
	 * every bind.
	 */
	class ViewHold{
		int position;
		boolean isClickable;
		@BindID(id=R.id.repairWorkId)
		TextView repairWorkId;
		@BindID(id=R.id.repairmanName)
		TextView repairmanName;
		@BindID(id=R.id.stateName)
		TextView stateName;
		@BindID(id=R.id.pj_btn)
		Button pj_btn;
	}

}
