/*
 * Shows a list of image URLs as thumbnails, loading each URL with "_200" appended. The public
 * constructor takes complaint images. The package-private one lets RepairsImgFlowAdapterT fill the
 * same imgList from repair images.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.dlife.activity.ComplaintDetailActivity;
import com.belvirix.dlife.bean.ComplaintDetial;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉图片 (and, through RepairsImgFlowAdapterT, 报修图片): the pictures' _200 images.
 */
public class RepairsImgFlowAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Package-visible and final so that the subclass constructor can append to it. URLs are copied
	 * in at construction, so later changes to the source list are not seen.
	 */
	final List<String> imgList = new ArrayList<String>();

	public RepairsImgFlowAdapter(ComplaintDetailActivity context, List<ComplaintDetial.ImgList> imgList) {
		// Chains to the package-private constructor so the context is set before the URLs are
		// copied.
		this(context);
		for (ComplaintDetial.ImgList img : imgList) {
			this.imgList.add(img.imgUrlFull);
		}
	}

	RepairsImgFlowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.repairs_image_item, null);
			hold = new ViewHold();
			InjectUtils.injectView(hold, convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		String url = imgList.get(position);
		// An empty URL skips loading.
		if (!StringUtils.isEmpty(url)) {
			// A placeholder shows while loading and a fallback image on error. For example, the
			// URL "img/a" is requested as "img/a_200".
			ZImgLoaders.with(context).prepare()
					.placeHoldImg(R.drawable.load_zhong)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(url + "_200")
					.into(hold.baoxiu_img).start();
		}
		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.baoxiu_img)
		ImageView baoxiu_img;
	}
}
