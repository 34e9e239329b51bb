/*
 * Binds BillList.ResultsList entries into bill_list_item rows. InjectUtils fills the holder's
 * fields from their BindID annotations. Each row shows billName and totalMoney, and stateId
 * chooses between a paid label and an unpaid look.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.BillList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;

import java.util.List;

public class BillListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Public, and getCount reads its size on every call, so changes to this list appear after the
	 * adapter is notified.
	 */
	public List<BillList.ResultsList> resultsList;

	public BillListViewAdapter(Context context, List<BillList.ResultsList> resultsList) {
		listContainer = LayoutInflater.from(context);
		this.resultsList = resultsList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.bill_list_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BillList.ResultsList results = (BillList.ResultsList) getItem(position);
		viewHold.bill_time.setText(results.billName);
		viewHold.bill_totalMoney.setText(results.totalMoney);
		// stateId "1" hides state_image and puts the paid label in bill_pic. Any other state shows
		// the image and repeats totalMoney in bill_pic. stateId must be non-null here.
		if(results.stateId.equals("1")){
			viewHold.state_image.setVisibility(View.GONE);
			viewHold.bill_pic.setText("已缴");
		}else{
			viewHold.state_image.setVisibility(View.VISIBLE);
			viewHold.bill_pic.setText(results.totalMoney);
		}
		
		return convertView;
	}

	class ViewHold {
		@BindID(id = R.id.bill_time)
		TextView bill_time;
		@BindID(id = R.id.bill_pic)
		TextView bill_pic;
		@BindID(id = R.id.bill_totalMoney)
		TextView bill_totalMoney;
		@BindID(id = R.id.state_image)
		ImageView state_image;
	}
}
