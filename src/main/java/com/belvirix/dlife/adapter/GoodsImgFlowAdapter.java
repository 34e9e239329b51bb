/*
 * Feeds a product's pictures to a gallery that appears endless, repeating the images in order, and
 * opens a picture viewer when one is tapped. getItem maps any position onto the list, and getView
 * loads that picture into the recycled row. The click listener hands every image URL plus the
 * tapped image's index to PicHuaDongActivity.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvirix.dlife.activity.PicHuaDongActivity;
import com.belvirix.dlife.bean.GoodsDetail;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsImgFlowAdapter extends BaseAdapter {
	
	
	private List<GoodsDetail.ImgList> goodsImgList;
	private Context context;
	/**
	 * Reused buffer for the URLs sent to the viewer; it is cleared and refilled on each tap, so it
	 * matches goodsImgList at that moment.
	 */
	private List<String> imgList = new ArrayList<>();
	public GoodsImgFlowAdapter(Context context,List<GoodsDetail.ImgList> goodsImgList){
		this.context = context;
		this.goodsImgList = goodsImgList;
	}
	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE lets the gallery keep scrolling without reaching an end; the
		// real list size only matters in getItem.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With three images, position 7 gives 7 % 3 = 1, the second image; an empty list would
		// make the modulo divide by zero.
		return goodsImgList.get(position % goodsImgList.size());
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
					R.layout.flow_image_item, null);
			hold = new ViewHold();
			hold.flowImg = (ImageView) convertView
					.findViewById(R.id.flow_item_Img);
			hold.infor_linear=(LinearLayout)convertView
					.findViewById(R.id.infor_linear);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// The info strip is hidden and the demo drawable set first, so a recycled row does not
		// keep its earlier picture while the new one loads.
		hold.infor_linear.setVisibility(View.GONE);
		hold.flowImg.setImageResource(R.drawable.home_fling_demo);

		final GoodsDetail.ImgList goodsImg = (GoodsDetail.ImgList)getItem(position);
		if (!StringUtils.isEmpty(goodsImg.imgUrlFull)) {
			ZImgLoaders
			.with(context)
			.prepare()
			.placeHoldImg(R.drawable.load_zhong)
			.errorLoadImg(R.drawable.loadingpicz)
			.load(goodsImg.imgUrlFull)
			.into(hold.flowImg)
			.start();
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imgList.clear();
				for(GoodsDetail.ImgList s:goodsImgList){
					imgList.add(s.imgUrlFull);
				}
				Intent intent = new Intent(context, PicHuaDongActivity.class);
				intent.putStringArrayListExtra("picList", (ArrayList<String>) imgList);
				// indexOf returns the first matching element, so the index lies in 0..size-1
				// however far the gallery has scrolled.
				intent.putExtra("position", goodsImgList.indexOf(goodsImg));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	private final class ViewHold {
		public ImageView flowImg;
		public LinearLayout infor_linear;
	}
}
