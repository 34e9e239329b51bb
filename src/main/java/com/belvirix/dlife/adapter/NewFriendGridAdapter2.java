/*
 * Works the same way as NewFriendGridAdapter, but the data is plain URL strings instead of entry
 * objects. Each item is the URL itself, loaded with "_200" appended into the one ImageView of
 * friend_image_item2. A failed load shows loadingpicz.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class NewFriendGridAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	public List<String> resultsList;

	public NewFriendGridAdapter2(Context context, List<String> resultsList) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resultsList = resultsList;
	}

	public int getCount() {
		return this.resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.friend_image_item2,
					null);

			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			// Expects every convertView to have been inflated by this adapter, so its tag is a
			// ViewHold.
			viewHold = (ViewHold) convertView.getTag();
		}

		// getItem returns the String itself. A null or empty entry skips the load and leaves the
		// view unchanged.
		String imgUrl = (String) getItem(position);
		if (!StringUtils.isEmpty(imgUrl)) {
			ZImgLoaders.with(context).prepare()
					.errorLoadImg(R.drawable.loadingpicz)
					.load(imgUrl + "_200").into(viewHold.img_view).start();
		}

		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.flow_item_Img)
		ImageView img_view;

	}

}
