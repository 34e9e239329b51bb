/*
 * Feeds an endlessly scrolling flow of advertisements. It reports Integer.MAX_VALUE items and maps
 * each position onto the list with position % size, so the ads repeat in order. Each cell shows
 * the ad's name and synopsis, plus a remote image when imgUrlFull is set. A tap opens a screen
 * chosen by expansionTypeId.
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
import com.belvirix.dlife.activity.BoutiqueGoodsDetailActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class ActivitiesImgFlowAdapter extends BaseAdapter {

	private Context context;
	private List<Advertisement.Data> advertisementList;

	public ActivitiesImgFlowAdapter(Context context,
			List<Advertisement.Data> advertisementList) {
		this.context = context;
		this.advertisementList = advertisementList;
	}

	@Override
	public int getCount() {
		// The count is effectively unbounded. With 3 ads, positions 0, 3 and 6 all show the first
		// ad. The list must not be empty, because getItem and the click handler divide by its
		// size.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return advertisementList.get(position % advertisementList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.flow_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView
					.findViewById(R.id.flow_item_Img);
			viewHold.title = (TextView) convertView.findViewById(R.id.title);
			viewHold.synopsis = (TextView)convertView.findViewById(R.id.synopsis);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The reused cell's image is reset to the demo drawable first, so a recycled view does not
		// keep the previous ad's picture when no remote image is loaded.
		viewHold.flowImg.setImageResource(R.drawable.home_fling_demo);
		final Advertisement.Data ad = (Advertisement.Data) getItem(position);
		viewHold.title.setText(ad.adName);
		viewHold.synopsis.setText(ad.synopsis);
		if(!StringUtils.isEmpty(ad.imgUrlFull)){
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.load_zhong).errorLoadImg(R.drawable.loadingpicz).load(ad.imgUrlFull+"_200").into(viewHold.flowImg).start();			
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null expansionTypeId opens the ad detail page by adId. "0" opens the push
				// detail page with url as its id, "1" opens ActivitiesDetailsActivity and "2"
				// opens BoutiqueGoodsDetailActivity, both with url as the id. Any other value does
				// nothing. With an empty id, the web screen starts without a url extra.
				if(advertisementList.get(position % advertisementList.size()).expansionTypeId == null){
					Intent intent = new Intent(context, OnlineBuyActivity.class);
					intent.putExtra("head_name", "详情");
					if(!StringUtils.isEmpty(ad.adId)){
						intent.putExtra("url", "http://203.0.113.10/qujing_api/app/adDetail.htm?adId="+ad.adId);
					}
					context.startActivity(intent);
				}else if(advertisementList.get(position % advertisementList.size()).expansionTypeId.equals("0")){
					Intent intent = new Intent(context, OnlineBuyActivity.class);
					intent.putExtra("head_name", "详情");
					if(!StringUtils.isEmpty(ad.url)){
						intent.putExtra("url", "http://203.0.113.10/qujing_api/app/pushDetail.htm?pushId="+ad.url);
					}
					context.startActivity(intent);
				}else if(advertisementList.get(position % advertisementList.size()).expansionTypeId.equals("1")){
					Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
					intent.putExtra("activityId", ad.url);
					context.startActivity(intent);
				}else if(advertisementList.get(position % advertisementList.size()).expansionTypeId.equals("2")){
					Intent intent = new Intent(context,BoutiqueGoodsDetailActivity.class);
					intent.putExtra("commodityId", ad.url);
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}

	private final class ViewHold {
		public ImageView flowImg;
		public TextView title;
		public TextView synopsis;
	}

}
