/*
 * Fills a grid with friend images, one ImageView per BBKFriends.ImgList entry. getView reuses the
 * ViewHold stored in the row tag. It then starts a load through ZImgLoaders for the entry's
 * imgUrlFull with "_200" appended.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.dlife.bean.BBKFriends;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class NewFriendGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	public List<BBKFriends.ImgList> resultsList;

	public NewFriendGridAdapter(Context context,
			List<BBKFriends.ImgList> resultsList) {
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

		BBKFriends.ImgList img = (BBKFriends.ImgList) getItem(position);
		// When the URL is empty, no load starts and the ImageView is not changed.
		if (!StringUtils.isEmpty(img.imgUrlFull)) {
			ZImgLoaders.with(context).prepare()
					.load(img.imgUrlFull + "_200")
					.into(viewHold.img_view).start();
		}

		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.flow_item_Img)
		ImageView img_view;

	}

}
