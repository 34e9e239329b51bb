/*
 * Binds friend replies into rows that show an avatar, a display name, the reply text and a
 * formatted time. Each row reuses a ViewHold stored in its tag, and InjectUtils fills that
 * holder's views from their BindID annotations. Avatars load asynchronously through ZImgLoaders,
 * and an empty photo URL falls back to a placeholder image.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.FriendsReply;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.LinkedList;

public class ReplyListItemAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount, getItem and getView read the caller's list as it is at each
	 * call.
	 */
	public LinkedList<FriendsReply> replyList;
	public Context mContext;

	
	public ReplyListItemAdapter(Context context,LinkedList<FriendsReply> mreplyList){
		this.mContext = context;
		this.replyList = mreplyList;
	}
	
	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewhold;
		if(convertView == null){
			// A new inflater is obtained on each inflation instead of being cached; the row is
			// inflated without a parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friends_reply_list_item, null);
			viewhold = new ViewHold();
			InjectUtils.injectView(viewhold, convertView);
			convertView.setTag(viewhold);
		}else{
			viewhold = (ViewHold)convertView.getTag();
		}
		
		// LinkedList.get walks the nodes from the nearer end, so the cost of each bind grows with
		// the list length.
		FriendsReply tReply = replyList.get(position);
		// With no photo a recycled row shows the default avatar, and an earlier load into it no
		// longer lands.
		if(!StringUtils.isEmpty(tReply.photoFull)){
			ZImgLoaders.with(mContext).prepare().load(tReply.photoFull).into(viewhold.avatar).start();
		}else{
			ZImgLoaders.with(mContext).prepare().placeHoldImg(R.drawable.avatar_demo).load((String) null).into(viewhold.avatar).start();
		}
		
		// An empty nickName falls back to regUserName, which is shown as is even when it is also
		// empty.
		if(!StringUtils.isEmpty(tReply.nickName)){
			viewhold.friends_name.setText(tReply.nickName);
		}else{
			viewhold.friends_name.setText(tReply.regUserName);
		}
		
		viewhold.committee_content.setText(tReply.replyContent);
		// The raw replyTimeStamp is turned into display text by StringUtils.getStandardDate.
		viewhold.friends_time.setText(StringUtils.getStandardDate(tReply.replyTimeStamp));
		
		return convertView;
	}
	
	/**
	 * Its views are filled by InjectUtils once per inflated row and reused for every later bind of
	 * that row.
	 */
	private class ViewHold{
		@BindID(id=R.id.friends_name)
		public TextView friends_name;
		@BindID(id=R.id.committee_content)
		public TextView committee_content;
		@BindID(id=R.id.friends_time)
		public TextView friends_time;
		@BindID(id=R.id.avatar)
		public ImageView avatar;
	}

}
