/*
 * Each carousel page shows an activity's name and, when imgUrlFull is non-empty, its full-size
 * image. Tapping a page opens ActivitiesDetailsActivity with the item's activityId under the
 * "activityId" extra. Pages are recycled through a ViewHold whose views are found with
 * findViewById rather than injection. getItem does the position wrapping, so getView and the click
 * handler both work on the real list item.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.activity.ActivitiesDetailsActivity;
import com.belvirix.dlife.bean.CommunityData;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * Endless carousel adapter: it reports Integer.MAX_VALUE items (none for an empty list) and wraps
 * positions onto the real list.
 */
public class CommunityImgFlowAdapter extends BaseAdapter{
	
	private Context context;
	private List<CommunityData.ResultsList> resultsList;
	
	
	public CommunityImgFlowAdapter(Context context, List<CommunityData.ResultsList> resultsList) {
		super();
		this.context = context;
		this.resultsList = resultsList;
	}

	@Override
	public int getCount() {
		return resultsList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Position is wrapped with modulo; e.g. with 3 items, position 7 maps to index 1. An empty
		// list has no positions.
		return resultsList.get(position%resultsList.size());
	}

	@Override
	public long getItemId(int position) {
		// The unwrapped position is the id, so pages that show the same item still get distinct
		// ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView.findViewById(R.id.flow_item_Img);
			viewHold.synopsis = (TextView) convertView.findViewById(R.id.synopsis);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		// Declared final so the click listener can capture it. Each bind replaces the listener, so
		// a recycled page opens the activity it currently shows.
		final CommunityData.ResultsList activity = (CommunityData.ResultsList) getItem(position);
		viewHold.synopsis.setText(activity.activityName);
		// An empty URL starts no load, leaving whatever image the recycled page had.
		if(!StringUtils.isEmpty(activity.imgUrlFull)){
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.load_zhong)
					.errorLoadImg(R.drawable.loadingpicz).load(activity.imgUrlFull).into(viewHold.flowImg).start();
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
				intent.putExtra("activityId", activity.activityId);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	private final class ViewHold{
		public ImageView flowImg;
		public TextView synopsis;
	}
}
