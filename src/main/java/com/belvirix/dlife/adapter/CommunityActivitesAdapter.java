/*
 * Renders community activity rows from CommunityData.ResultsList: a thumbnail, a cutoff date, the
 * start-to-end span, title, sign-up count, content and a status badge. The badge compares one
 * fixed "now", captured in seconds when the adapter is built, against the item's timestamp fields.
 * The shown dates are built from the separate time fields, which Date reads as milliseconds.
 * Because "now" is fixed at construction, each badge stays as first computed until a new adapter
 * is created.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.dlife.bean.CommunityData;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.RoundAngleImageView;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 社区活动Adapter
 */
public class CommunityActivitesAdapter extends BaseAdapter {
	public List<CommunityData.ResultsList> resultsList;
	public Context context;
	private LayoutInflater listContainer;
	/**
	 * Current time in whole seconds, taken once in the constructor; every row is judged against
	 * this same instant.
	 */
	private  Long tsLong;
	public CommunityActivitesAdapter(Context context, List<CommunityData.ResultsList> resultsList) {
		super();
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resultsList = resultsList;
		tsLong = System.currentTimeMillis() / 1000;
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
			convertView = listContainer
					.inflate(R.layout.community_listitem, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		CommunityData.ResultsList activity = (CommunityData.ResultsList) getItem(position);

		// The image request uses imgUrlFull plus "_200"; with an empty URL no request is made and
		// a recycled row keeps its old image.
		if(!StringUtils.isEmpty(activity.imgUrlFull)){
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.load_zhong)
					.errorLoadImg(R.drawable.loadingpicz).load(activity.imgUrlFull + "_200").into(viewHold.imageView).start();
		}
		// new Date(long) reads cutoffTime as milliseconds since the epoch; the badge logic below
		// uses cutoffTimeStamp instead, compared against tsLong in seconds.
		Date date = new Date(activity.cutoffTime);
		// A new formatter is built on each bind and uses the device's default time zone: a
		// four-digit year, then two-digit month and day, separated by slashes.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		viewHold.time.setText(format.format(date));//里面的日期

		Date startDate = new Date(activity.starttime);
		SimpleDateFormat startFormat = new SimpleDateFormat("MM月dd日");
		Date endDate = new Date(activity.endtime);
		SimpleDateFormat endFormat = new SimpleDateFormat("MM月dd日");

		//根据当前时间判断活动状态
		if(tsLong > activity.endtimeStamp){
			viewHold.state.setText("已结束");
			viewHold.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_state_3));
		}else if(tsLong > activity.starttimeStamp && tsLong < activity.endtimeStamp){
			viewHold.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_state_1));
			viewHold.state.setText("进行中");

		}else if(tsLong < activity.cutoffTimeStamp + 86400L){
			viewHold.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_state_2));
			viewHold.state.setText("报名中");
		}else{
			// Sign-up has closed and the activity has not started yet.
			viewHold.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_state_3));
			viewHold.state.setText("报名截止");
		}
		// Start and end are each shown as month and day only, joined by "--".
		viewHold.activity_time.setText("活动时间："+startFormat.format(startDate)+"--"+endFormat.format(endDate));
		viewHold.title.setText(activity.activityName);
		viewHold.baoming_count.setText("报名人数："+activity.userCount);
		viewHold.introduction.setText(activity.content);
		return convertView;
	}
	class ViewHold{
		@BindID(id=R.id.logo)
		RoundAngleImageView imageView;
		@BindID(id=R.id.time)
		TextView time;
		@BindID(id=R.id.baoming_count)
		TextView baoming_count;
		@BindID(id=R.id.activity_time)
		TextView activity_time;
		@BindID(id=R.id.title)
		TextView title;
		@BindID(id=R.id.state)
		TextView state;
		@BindID(id=R.id.introduction)
		TextView introduction;


	}
}
