/*
 * Shows each post of friendsList.data.resultsList as a tile with its type tag, text and first
 * image, and opens FriendsDetailActivity with the tapped post's topicId. getView reuses a ViewHold
 * kept in the row's tag, then sets all its fields and the row's click listener again on every
 * call, so a recycled tile shows nothing of its previous post.
 */
package com.belvirix.dlife.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.activity.FriendsDetailActivity;
import com.belvirix.dlife.bean.FriendsList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.custom.view.DynamicHeightImageView;
import com.lanrilor.img.ZImgLoaders;

public class FriendsFlowListAdapter extends BaseAdapter {

	public Activity context;
	public FriendsList friendsList;
	public OnAnimButtonsListener listener;

	public FriendsFlowListAdapter(Activity context, FriendsList friendsList,OnAnimButtonsListener listener) {
		this.context = context;
		this.friendsList = friendsList;
		this.listener = listener;
	}

	private final class ViewHold {
		public DynamicHeightImageView flowImg;
		public TextView item_discription;
		public Button item_tag;
	}

	@Override
	public int getCount() {
		return friendsList.data.resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsList.data.resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			// Inflated against parent without attaching, so the parent's layout params apply; the
			// holder's views are looked up only this once.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friends_flow_image_item, parent, false);
			viewHold = new ViewHold();
			viewHold.flowImg = (DynamicHeightImageView)convertView.findViewById(R.id.flow_item_Img);
			viewHold.item_discription = (TextView)convertView.findViewById(R.id.friends_item_discription);
			viewHold.item_tag = (Button)convertView.findViewById(R.id.friends_item_tag);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final FriendsList.Result result = friendsList.data.resultsList.get(position);
		Drawable drawable = null;
		// Each typeId from 0 to 4 picks its own tag icon, and any other value leaves drawable
		// null.
		switch (result.typeId) {
		case 0:
			drawable = context.getResources().getDrawable(R.drawable.friends_item_tag_share);
			break;
		case 1:
			drawable = context.getResources().getDrawable(R.drawable.friends_item_tag_help);
			break;
		case 2:
			drawable = context.getResources().getDrawable(R.drawable.friends_item_tag_tiaosao);
			break;
		case 3:
			drawable = context.getResources().getDrawable(R.drawable.friends_item_tag_tucao);
			break;
		case 4:
			drawable = context.getResources().getDrawable(R.drawable.friends_item_tag_zhaocha);
			break;
		}
		
		// A null drawable clears the right-hand icon that a recycled row may still show.
		viewHold.item_tag.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		viewHold.item_tag.setText(result.typeName);
		viewHold.item_discription.setText(result.content);
	  	// imgUrlList must hold at least one URL, or get(0) throws; only the first image is loaded,
	  	// with "_400W" appended to its URL.
	  	ZImgLoaders.with(context).prepare().load(result.imgUrlList.get(0) + "_400W").into(viewHold.flowImg).start();
	   	// Attached again on each bind, so a tap opens the post shown now, not the one the recycled
	   	// row showed before.
	   	convertView.setOnClickListener(new View.OnClickListener() {
	   		@Override
	   		public void onClick(View v) {
	   			Intent intent = new Intent(context,FriendsDetailActivity.class);
	   			intent.putExtra("topicId", result.topicId);
	   			context.startActivity(intent);
	   		}
	   	});
		return convertView;
	}
	
	/**
	 * Callback type of the listener field, with a single method for showing buttons.
	 */
	public interface OnAnimButtonsListener{
		void showButtons();
	}
}
