/*
 * Lists posts from mFriendsList.data.resultsList, each row with an avatar, a name, a time, the
 * post text and an image grid. Tapping an image in the grid opens PicHuaDongActivity at that
 * image. getView reuses a ViewHold that InjectUtils fills from @BindID ids and that is stored in
 * the row's tag. Because rows are recycled, each branch sets the view state completely: the grid
 * is cleared when there are no images, and its width and column count are reset when there are
 * many.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.activity.PicHuaDongActivity;
import com.belvirix.dlife.bean.FriendsList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DensityUtils;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;

public class FriendsFocusAdapter extends BaseAdapter {

	public Context mContext;
	public FriendsList mFriendsList;

	public FriendsFocusAdapter(Context context, FriendsList friendsList) {
		this.mContext = context;
		this.mFriendsList = friendsList;
	}

	@Override
	public int getCount() {
		return mFriendsList.data.resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendsList.data.resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friends_focus_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		final FriendsList.Result result = mFriendsList.data.resultsList.get(position);
		// A row with no photo URL shows the default avatar, and an earlier load into the recycled
		// view no longer lands.
		if (!StringUtils.isEmpty(result.photoFull)) {
			// Unlike the fallback branch below, no placeholder image is set here.
			ZImgLoaders.with(mContext).prepare()
					.load(result.photoFull + "_50").into(viewHold.avatar)
					.start();
		} else {
			ZImgLoaders.with(mContext).prepare().placeHoldImg(R.drawable.avatar_demo)
					.load((String) null).into(viewHold.avatar).start();
		}
		
		// An empty or null nickName falls back to regUserName.
		if (!StringUtils.isEmpty(result.nickName)) {
			viewHold.friends_name.setText(result.nickName);
		} else {
			viewHold.friends_name.setText(result.regUserName);
		}
		viewHold.friends_time.setText(StringUtils
				.getStandardDate(result.starttimeStamp));
		viewHold.committee_content.setText(result.content);

		// A null or empty image list clears the grid's adapter, so images left over from a
		// recycled row disappear.
		if (result.imgUrlList != null && result.imgUrlList.size() > 0) {
			// With one or two images, the grid is narrowed to 70 dp per image, with one column
			// each. For example, 2 images give 140 dp and 2 columns. For 3 or more images it gets
			// the layout's full width and 3 columns back, which a recycled row may have lost.
			if (result.imgUrlList.size() < 3) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						result.imgUrlList.size()
								* DensityUtils.dip2px(mContext, 70),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				viewHold.img_gridview.setNumColumns(result.imgUrlList.size());
				viewHold.img_gridview.setLayoutParams(layoutParams);
			} else {
				viewHold.img_gridview.setNumColumns(3);
				viewHold.img_gridview.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// Each bind creates a new grid adapter over this post's URLs.
			viewHold.img_gridview.setAdapter(new NewFriendGridAdapter2(mContext,
					result.imgUrlList));
			viewHold.img_gridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The URLs are copied into an ArrayList because the Intent extra takes
							// one. Here position is the tapped image's index, which the viewer
							// starts at.
							ArrayList<String> picList = new ArrayList<String>();
							picList.addAll(result.imgUrlList);
							Intent intent = new Intent();
							intent.setClass(mContext,
									PicHuaDongActivity.class);
							intent.putStringArrayListExtra("picList", picList);
							intent.putExtra("position", position);
							mContext.startActivity(intent);
						}
					});
		} else {
			viewHold.img_gridview.setAdapter(null);
		}
		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.avatar)
		public ImageView avatar;
		@BindID(id = R.id.friends_name)
		public TextView friends_name;
		@BindID(id = R.id.friends_time)
		public TextView friends_time;
		@BindID(id = R.id.committee_content)
		public TextView committee_content;
		@BindID(id = R.id.img_gridview)
		public GridView img_gridview;
	}
}
