/*
 * Binds news items to rows of cityculture_list_item. Each row shows an image loaded from
 * imgUrlFull, the infoName as its title and the synopsis as its intro. Rows are recycled through
 * the ViewHold kept in the view tag. itemList is the caller's list, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.NewQujing;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class NewListViewAdapter extends BaseAdapter {
	public List<NewQujing.ResultsList> itemList = null;
	private LayoutInflater listContainer;// 视图容器
	private Context context;

	public NewListViewAdapter(Context context,
			List<NewQujing.ResultsList> contentList) {
		this.itemList = contentList;
		listContainer = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position. No code in this adapter reads item ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.cityculture_list_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			// Expects every convertView to come from this adapter, so its tag is a ViewHold.
			viewHold = (ViewHold) convertView.getTag();
		}

		NewQujing.ResultsList news = (NewQujing.ResultsList) getItem(position);
		// load_zhong shows while loading and loadingpicz if the load fails. With no URL, no load
		// starts and the image view is left as it was.
		if (!StringUtils.isEmpty(news.imgUrlFull)) {
			ZImgLoaders.with(context).prepare()
					.placeHoldImg(R.drawable.load_zhong)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(news.imgUrlFull).into(viewHold.city_img).start();
		}
		// The text fields are set on every bind, so a recycled row always shows the current item's
		// text.
		viewHold.cityculture_name.setText(news.infoName);
		viewHold.cityculture_intro.setText(news.synopsis);

		return convertView;
	}

	private	class ViewHold {
		@BindID(id = R.id.city_img)
		ImageView city_img;
		@BindID(id = R.id.cityculture_name)
		TextView cityculture_name;
		@BindID(id = R.id.cityculture_intro)
		TextView cityculture_intro;
	}

}
