/*
 * Binds each EMS history record to a list row showing its order number, status and company, and
 * uses isEvaluation to decide whether the row's comment button is live. getView reuses an inflated
 * row through a ViewHold kept in the view's tag, whose fields InjectUtils fills from the @BindID
 * ids. Tapping a live button hands the record both to GlobalValueUtils under "commentExpress" and
 * to EMSCommentActivity as the "express" extra.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.activity.EMSCommentActivity;
import com.belvirix.dlife.bean.EMSHistory;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.GlobalValueUtils;
import com.lanrilor.util.InjectUtils;

import java.util.List;

public class EMSHistoryListAdapter extends BaseAdapter {
	
	public Context context;
	public List<EMSHistory.Result> list;

	public EMSHistoryListAdapter(Context context,List<EMSHistory.Result> list) {
		this.context = context;
		this.list = list;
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
		// A null convertView means a brand-new row; otherwise the holder made at first inflation
		// is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_ems_history, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		final EMSHistory.Result result = list.get(position);
		
		viewHold.express_order.setText(result.expressOrder);
		viewHold.express_status.setText("快递状态:"+result.stateName); 
		viewHold.express_company.setText("快递公司:"+result.expressCompanyName);
		
		//从来没有评论过才可以进行评论
		if("0".equals(result.isEvaluation)){
			// The listener reads the record from this tag rather than from the enclosing variable.
			viewHold.ems_comment_btn.setTag(result);
			// The live background is set again here because a recycled row may still carry the
			// grey one from the else branch.
			viewHold.ems_comment_btn.setBackgroundResource(R.drawable.login_btn_bg);
			viewHold.ems_comment_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EMSHistory.Result result = (EMSHistory.Result) v.getTag();
					GlobalValueUtils.getInstance().putRef("commentExpress",result);
					
					Intent intent = new Intent(context, EMSCommentActivity.class);
					// putExtra with this object compiles only because Result is Serializable or
					// Parcelable.
					intent.putExtra("express", result);
					context.startActivity(intent);
				}
			});
		}else{
			// A recycled view may carry the listener of a row that could still be commented.
			viewHold.ems_comment_btn.setOnClickListener(null);
			viewHold.ems_comment_btn.setBackgroundColor(Color.parseColor("#808080"));
		}
		
		return convertView;
	}
	
	private final class ViewHold  {
		@BindID(id = R.id.express_order)
		public TextView express_order;
		@BindID(id = R.id.express_status)
		public TextView express_status;
		@BindID(id = R.id.express_company)
		public TextView express_company;
		
		@BindID(id = R.id.ems_comment_btn)
		public Button ems_comment_btn;
	
	}

}
