/*
 * Lists housing entries with a thumbnail, title, area and appraised price, plus a phone line that
 * asks before dialing. getView binds each recycled row through an injected ViewHold and records
 * the row's position in that holder. The phone text's click listener reads that position back to
 * look up the number and calls showPhoneDialog.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.BBKHoust;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class HousingListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	public List<BBKHoust.ResultsList> resultsList;
	private Context context;
	public HousingListViewAdapter(Context context,List<BBKHoust.ResultsList> resultsList){
		listContainer= LayoutInflater.from(context);
		this.resultsList = resultsList;
		this.context = context;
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
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.houslist_item,null);
				hold = new ViewHold();
				InjectUtils.injectView(hold,convertView);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			// The holder keeps the position it is bound to now, so a listener on a recycled row
			// looks up the entry currently shown rather than the one it first showed.
			hold.position = position;
		BBKHoust.ResultsList house = (BBKHoust.ResultsList)getItem(position);
		if (!StringUtils.isEmpty(house.imgUrlFull)) {
			// The stored URL gets "_200" appended before loading, with loadingpic while it loads
			// and loadingpicz on error.
			ZImgLoaders.with(context)
			.prepare()
			.placeHoldImg(R.drawable.loadingpic)
			.errorLoadImg(R.drawable.loadingpicz)
			.load(house.imgUrlFull+"_200")
			.into(hold.image_v)
			.start();

		} else {
			// No picture: the placeholder, and an earlier load into this recycled row no longer lands.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).load((String) null).into(hold.image_v).start();
		}
		    // Cleared first because the line is built with append; area "120" gives "120平方  评估价格"
		    // followed by the price, and an empty area leaves only the price part.
		    hold.conten_tv.setText("");
		    hold.title_tv.setText(house.title);
			if (!StringUtils.isEmpty(house.area)) {
				hold.conten_tv.setText(house.area + "平方  ");
		    }
			hold.conten_tv.append("评估价格" + house.price);
			hold.phone_tv.setText("电话：" + house.phone);
			// The holder is stored on the phone view so the listener can recover the row's current
			// position from the clicked view.
			hold.phone_tv.setTag(hold);
			hold.phone_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHold hold = (ViewHold) v.getTag();
					// Dials only when the tagged holder's phone view is the view that was clicked.
					if(hold.phone_tv==v){
						showPhoneDialog(resultsList.get(hold.position).phone);
				     }
				}
			});
		return  convertView;
	}
	  private class ViewHold{
		@BindID(id=R.id.image_v)
		ImageView image_v;
		@BindID(id=R.id.title_tv)
		TextView title_tv;
		@BindID(id=R.id.conten_tv)
		TextView conten_tv;
		@BindID(id=R.id.phone_tv)
		TextView phone_tv;
		int position;
	}

	/**
	 * Shows a confirm dialog with the number; the left button starts ACTION_CALL on a tel: URI,
	 * which Android allows only with the CALL_PHONE permission, and the right button passes no
	 * listener.
	 */
	public void showPhoneDialog(final String phoneNumber) {
		DialogBuildUtils.with().createHintDialog(context)
				.setTitle("提示:")
				.setMessage("是否拨打:" + phoneNumber)
				.setLeftButton("拨打",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + phoneNumber));
								context.startActivity(intent);
							}
						}).setRigthButton("取消", null).create().show();
	}
}
