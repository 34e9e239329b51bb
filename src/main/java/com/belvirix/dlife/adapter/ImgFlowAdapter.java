/*
 * Feeds a list of image URLs to a gallery that appears endless, cycling through the URLs by
 * position. getView resets the recycled image to a demo drawable, then loads the URL for that
 * position with "_400W" appended, showing loadingpicz on error; an empty or null URL leaves the
 * demo drawable in place.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class ImgFlowAdapter extends BaseAdapter {

	
	
	private List<String> imgUrlList;
	private Context context;
	public ImgFlowAdapter(Context context,List<String> imgUrlList){
		this.context = context;
		this.imgUrlList = imgUrlList;
	}
	@Override
	public int getCount() {
		// An effectively unbounded count; getItem folds every position back into the list, so the
		// list must not be empty or the modulo divides by zero.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imgUrlList.get(position % imgUrlList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.image_item, null);
			hold = new ViewHold();
			hold.flowImg = (ImageView) convertView
					.findViewById(R.id.flow_item_Img);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// Resetting first keeps a recycled row from showing the previous URL's picture while the
		// new one loads.
		hold.flowImg.setImageResource(R.drawable.home_fling_demo);

		String imgUrl = (String)getItem(position);
		System.out.println("the img:"+imgUrl);
		if (!StringUtils.isEmpty(imgUrl)) {
			ZImgLoaders.with(context).prepare()
			.errorLoadImg(R.drawable.loadingpicz)
			.load(imgUrl+"_400W")
			.into(hold.flowImg)
			.start();
		}
		return convertView;
	}
	private final class ViewHold {
		public ImageView flowImg;
	}
}
