/*
 * Lists notices in two row styles: the first three positions show a formatted start time with the
 * title, and every later position shows only the title. getView picks the layout by position. Both
 * styles share one recycling pool, so it checks the type of the recycled view's tag and inflates a
 * fresh row when the tag belongs to the other style.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.dlife.bean.Inform;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InformListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	public List<Inform.InfoResults> resultsList;
	public InformListViewAdapter(Context context,List<Inform.InfoResults> resultsList){
		listContainer= LayoutInflater.from(context);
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
		// Position alone picks the style, so in a list of five items rows 0 to 2 use
		// inforlist_item and rows 3 and 4 use inforlist_item_two.
		if(position < 3){
			ViewHold hold = null;
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.inforlist_item,
						null);
				hold = new ViewHold();
				InjectUtils.injectView(hold, convertView);
				convertView.setTag(hold);
			} else {
				Object tag = convertView.getTag();
				// A view recycled from a later row carries a ViewHold_two tag; casting it here
				// would fail, so a new row is inflated instead.
				if (tag instanceof ViewHold) {
					hold = (ViewHold) convertView.getTag();
				} else {
					convertView = listContainer.inflate(
							R.layout.inforlist_item, null);
					hold = new ViewHold();
					InjectUtils.injectView(hold, convertView);
					convertView.setTag(hold);
				}
			}
			Inform.InfoResults results = (Inform.InfoResults) getItem(position);
			// Date(long) reads starttime as milliseconds since the epoch, and the pattern prints
			// year, month, day, hours and minutes in the device's default time zone.
			Date start = new Date(results.starttime);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			hold.time_textView.setText(sf.format(start));
			hold.content_textView.setText(results.title);
		}else{
			ViewHold_two hold_t = null;
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.inforlist_item_two,
						null);
				hold_t = new ViewHold_two();
				InjectUtils.injectView(hold_t, convertView);
				convertView.setTag(hold_t);
			} else {
				Object tag = convertView.getTag();
				// The same check in reverse: a recycled first-style row is replaced rather than
				// cast to ViewHold_two.
				if (tag instanceof ViewHold_two) {
					hold_t = (ViewHold_two) convertView.getTag();
				} else {
					convertView = listContainer.inflate(
							R.layout.inforlist_item_two, null);
					hold_t = new ViewHold_two();
					InjectUtils.injectView(hold_t, convertView);
					convertView.setTag(hold_t);
				}
			}
			Inform.InfoResults results = (Inform.InfoResults) getItem(position);
			hold_t.content_textView.setText(results.title);
		}
		return  convertView;
	}
	  class ViewHold{
		@BindID(id=R.id.time_textView)
		TextView time_textView;
		@BindID(id=R.id.content_textView)
		TextView content_textView;
	}
	/**
	 * Binds only the title view, under the same content_textView id the first style uses.
	 */
	class ViewHold_two{
		@BindID(id=R.id.content_textView)
		TextView content_textView;
	}
}
