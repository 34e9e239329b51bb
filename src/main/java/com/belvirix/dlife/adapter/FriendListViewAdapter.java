/*
 * Renders friend-circle topics: avatar, name, content, tag, time, image grid, replies, and like,
 * reply and delete buttons. A like or unlike first changes the ViewHold and the matching listItems
 * entry at once, then calls BBKFriendsService through an AsyncExecutor. The UI step puts the
 * changes back if the call raised a network error. Reply is handed to the owning
 * CircleOfFriendsActivity via listViewscroll. Delete asks for confirmation and removes the topic
 * from listItems only when the server answers with state "0000". The listeners find their row
 * through ViewHold objects stored in button tags.
 */
package com.belvirix.dlife.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.activity.CircleOfFriendsActivity;
import com.belvirix.dlife.activity.PicHuaDongActivity;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BBKFriends;
import com.belvirix.dlife.bean.BBKResult;
import com.belvirix.dlife.net.BBKFriendsService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.RoundImageView;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	public List<BBKFriends.ResultsList> listItems;

	private CircleOfFriendsActivity context;
	/**
	 * Holds the holder of the row bound last, since getView overwrites it on every call; the click
	 * listeners use holders taken from view tags instead.
	 */
	ViewHold viewHold = null;

	public FriendListViewAdapter(CircleOfFriendsActivity activity,
			List<BBKFriends.ResultsList> articleList) {

		context = activity;
		listContainer = LayoutInflater.from(activity);
		listItems = articleList;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.forum_list_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The position is stored on the holder so tag-based listeners index listItems with the
		// row's current position, not the one from when the view was first made.
		viewHold.position = position;
		final BBKFriends.ResultsList bbs = (BBKFriends.ResultsList) getItem(position);

		if (!StringUtils.isEmpty(bbs.photoFull)) {
			// The load uses photoFull with "_50" appended, showing loadingpic while it loads and
			// loadingpicz on error.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
						.load(bbs.photoFull + "_50").into(viewHold.avatar).start();
		} else {
			// No photo: the default avatar, and an earlier load into this recycled view no longer lands.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.avatar_demo).load((String) null).into(viewHold.avatar).start();
		}
		viewHold.friends_name.setText(bbs.nickName);
		viewHold.committee_content.setText(bbs.content);

		viewHold.zan_btn.setText("赞(" + bbs.heartCount + ")");

		// The liked look (activity_friend_zan with main_head_text) is the default; the "0" branch
		// below swaps in the not-liked look.
		viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.activity_friend_zan, 0, 0, 0);
		viewHold.zan_btn.setTextColor(convertView.getResources().getColor(
				R.color.main_head_text));
		viewHold.canZan = false;
		// isHeart "0" means not liked (canZan true). Clicking then sets "1" and adds one to the
		// count, so "1" means liked. Throws if isHeart is null.
		if (bbs.isHeart.equals("0")) {
			viewHold.canZan = true;
			viewHold.zan_btn.setTextColor(convertView.getResources().getColor(
					R.color.main_head));
			viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.friend_zan_mis, 0, 0, 0);
		}
		// Sharing the holder through the tag lets the listener see the current position and canZan.
		viewHold.zan_btn.setTag(viewHold);
		viewHold.zan_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ViewHold viewHold = (ViewHold) v.getTag();
				// The holder taken from the tag is used only if its like button is the view that
				// was tapped.
				if (viewHold.zan_btn == v) {
					if (viewHold.zan_btn == v && viewHold.canZan) {
						viewHold.canZan = false;
						// The button stays unclickable until doForegroundTask re-enables it, so
						// repeat taps cannot stack requests.
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.activity_friend_zan, 0, 0, 0);
						viewHold.zan_btn.setTextColor(context.getResources()
								.getColor(R.color.main_head_text));
						listItems.get(viewHold.position).isHeart = "1";
						// heartCount is a string; "5" becomes "6". Parsing throws
						// NumberFormatException if it is not an integer.
						listItems.get(viewHold.position).heartCount = (Integer.parseInt(listItems
								.get(viewHold.position).heartCount) + 1) + "";
						viewHold.zan_btn
								.setText("赞("
										+ listItems.get(viewHold.position).heartCount
										+ ")");

						new AsyncExecutor() {
							private BBKResult result;

							public void doForegroundTask(
									android.os.Message status) {
								viewHold.zan_btn.setClickable(true);
								// arg1 is 1 only when doBackgroundTask caught a
								// NetConnectErrorException. The like is then rolled back, so a
								// count of "6" returns to "5".
								if (status.arg1 == 1) {
									viewHold.canZan = true;
									viewHold.zan_btn
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.friend_zan_mis,
													0, 0, 0);
									viewHold.zan_btn.setTextColor(context
											.getResources().getColor(
													R.color.main_head));
									// The undo goes to the tapped topic; the row may show another by now.
									bbs.isHeart = "0";
									bbs.heartCount = (Integer.parseInt(bbs.heartCount) - 1) + "";
									viewHold.zan_btn.setText("赞("
											+ bbs.heartCount
											+ ")");
									// The rollback changed the data directly, so the list is
									// refreshed to redraw rows showing it.
									notifyDataSetChanged();
									NewDataToast.makeText(context, "点赞失败")
											.show();
								} else {
									// When the server answers with a state other than "0000", its
									// message is shown and the local like stays.
									if (result != null
											&& !result.header.state
													.equals("0000")) {
										NewDataToast.makeText(context,
												result.header.msg).show();
									}

								}
							};

							public android.os.Message doBackgroundTask() {
								Message message = new Message();
								try {
									AppContext appContext = (AppContext) AppContext.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();
									// The like is sent for this topic on behalf of the logged-in
									// user from AppContext.
									result = friendsService
											.praiseFriendsInfo(bbs.topicId,
													appContext.user.regUserId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									message.arg1 = 1;
								}
								return message;
							};
						}.execute();

					} else {
						// A tap with canZan false means the row is liked, so this branch unlikes
						// it, mirroring the like path with the count one lower ("6" to "5").
						viewHold.canZan = true;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.friend_zan_mis, 0, 0, 0);
						viewHold.zan_btn.setTextColor(context.getResources()
								.getColor(R.color.main_head));
						listItems.get(viewHold.position).isHeart = "0";
						listItems.get(viewHold.position).heartCount = (Integer
								.parseInt(listItems
										.get(viewHold.position).heartCount) - 1)
								+ "";
						viewHold.zan_btn
								.setText("赞("
										+ listItems.get(viewHold.position).heartCount
										+ ")");
						new AsyncExecutor() {
							BBKResult result;
							public void doForegroundTask(
									android.os.Message status) {
								viewHold.zan_btn.setClickable(true);
								// On a network error the unlike is undone: isHeart returns to "1"
								// and the count goes back up by one.
								if (status.arg1 == 1) {
									viewHold.canZan = false;
									viewHold.zan_btn
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.activity_friend_zan,
													0, 0, 0);
									viewHold.zan_btn.setTextColor(context
											.getResources().getColor(
													R.color.main_head_text));
									bbs.isHeart = "1";
									bbs.heartCount = (Integer.parseInt(bbs.heartCount) + 1) + "";
									viewHold.zan_btn
											.setText("赞("
													+ bbs.heartCount
													+ ")");
									notifyDataSetChanged();
								} else {
									if (result != null
											&& !result.header.state
													.equals("0000")) {
										NewDataToast.makeText(context,
												result.header.msg).show();
									}

								}
							};

							public android.os.Message doBackgroundTask() {
								Message message = new Message();
								try {
									AppContext appContext = (AppContext) AppContext
											.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();
									// The unlike call uses the same topic and user as the like
									// call.
									result = friendsService
											.cancelPraiseFriendsInfo(bbs.topicId,
													appContext.user.regUserId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									message.arg1 = 1;
								}
								return message;
							};
						}.execute();
					}
				}
			}
		});

		viewHold.committee_time.setText(StringUtils
				.getStandardDate(bbs.starttimeStamp));
		// A topic without images gets a null adapter, so a recycled row does not keep the previous
		// topic's pictures. imgList must not be null.
		viewHold.committee_tag.setText("[" + bbs.typeName + "]");if(bbs.imgList.size()>0){
			viewHold.img_gridview.setAdapter(new NewFriendGridAdapter(context,bbs.imgList));
		}else{
			viewHold.img_gridview.setAdapter(null);
		}
		// 回复部分
		viewHold.lin_huifu.removeAllViews();
		if (bbs.replyList != null && bbs.replyList.size() > 0) {
			for (int i = 0; i < bbs.replyList.size(); i++) {
				TextView textView = new TextView(context);
				// textColor makes the name and colon green at size 33. Text appended afterwards
				// lies outside the exclusive spans and keeps the plain 14 style.
				textColor(textView, bbs.replyList.get(i).nickName + ":");
				textView.append(bbs.replyList.get(i).replyContent);
				textView.setTextSize(14);
				viewHold.lin_huifu.addView(textView);
			}
		}

		// Here position is the tapped grid cell, which shadows the row position. The viewer gets
		// every full image URL of the topic plus that index.
		viewHold.img_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < bbs.imgList.size(); i++) {
					arrayList.add(bbs.imgList.get(i).imgUrlFull);
				}
				Intent intent = new Intent();
				intent.setClass(context, PicHuaDongActivity.class);
				intent.putStringArrayListExtra("picList", arrayList);
				intent.putExtra("position", position);
				context.startActivity(intent);

			}
		});

		viewHold.hf_btn.setTag(viewHold);
		// 回复
		viewHold.hf_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHold holder = (ViewHold) v.getTag();
				if (v == holder.hf_btn) {
					// The activity receives the row position and the topic id to open its reply
					// input for this topic.
					context.listViewscroll(holder.position,listItems.get(holder.position).topicId);
				}
				
			}
		});
		
		AppContext appContext = (AppContext) AppContext.getInstance();
		
		// Delete is offered only on topics posted by the logged-in user. A null regUserId on the
		// topic would throw here.
		if(bbs.regUserId.equals(appContext.user.regUserId)){
			viewHold.delete_btn.setVisibility(View.VISIBLE);
		}else{
			viewHold.delete_btn.setVisibility(View.GONE);
		}
		viewHold.delete_btn.setTag(viewHold);
		//删除帖子
		viewHold.delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ViewHold holder = (ViewHold) v.getTag();
				if (v == holder.delete_btn) {
					// The left button runs the deletion; the right button has no listener and only
					// closes the dialog.
					DialogBuildUtils.with().createHintDialog(context).setTitle("提示:").setMessage("是否删除该帖子?").
					setLeftButton("删除", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							new AsyncExecutor() {
								private BBKResult result;
								@Override
								public void doForegroundTask(Message status) {
						               // A null result (network error) or a state other than
						               // "0000" leaves the list unchanged.
						               if(result != null && result.header.state.equals("0000")){
						            		// Removes the tapped topic, wherever the list or the
						            		// recycled row has moved it meanwhile.
						            		listItems.remove(bbs);
						            		notifyDataSetChanged();
						            	}
						               
						               
								}
								
								@Override
								public Message doBackgroundTask() {
									try {
										BBKFriendsService friendsService = new BBKFriendsService();
										// A NetConnectErrorException shows its own toast and
										// leaves result null.
										result = friendsService.delTopicInfo(bbs.topicId);
									} catch (NetConnectErrorException e) {
										e.showErrorToast();
									}	
									// Failure is signalled only by result staying null, and
									// then nothing is removed.
									return new Message();
								}
							}.execute();
						}
					}).setRigthButton("取消", null).create().show();
				}
				
			}
		});
		return convertView;
	}

	private class ViewHold {

		@BindID(id = R.id.avatar)
		RoundImageView avatar;

		@BindID(id = R.id.content)
		LinearLayout content;

		@BindID(id = R.id.img_gridview)
		ScrollGridView img_gridview;

		@BindID(id = R.id.hf_btn)
		Button hf_btn;

		@BindID(id = R.id.delete_btn)
		Button delete_btn;
		
		@BindID(id = R.id.hf_et)
		private LinearLayout hf_et;

		@BindID(id = R.id.commit_btn)
		private Button commit_btn;
		
		@BindID(id = R.id.huf_etext)
		private EditText huf_etext;

		@BindID(id = R.id.lin_huifu)
		LinearLayout lin_huifu;

		@BindID(id = R.id.zan_btn)
		Button zan_btn;

		@BindID(id = R.id.committee_content)
		TextView committee_content;

		@BindID(id = R.id.committee_tag)
		TextView committee_tag;

		@BindID(id = R.id.committee_time)
		TextView committee_time;

		@BindID(id = R.id.friends_name)
		TextView friends_name;

		/**
		 * The listItems index of the topic this holder last showed.
		 */
		int position;
		/**
		 * True when the shown topic is not yet liked (isHeart "0"), so a tap sends a like; false
		 * sends an unlike.
		 */
		boolean canZan;
	}

	/**
	 * Replaces the view's text with the whole string in green and size 33; AbsoluteSizeSpan with
	 * only an int counts in pixels.
	 */
	public void textColor(TextView view, String string) {
		SpannableStringBuilder builder = new SpannableStringBuilder(string);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				Color.parseColor("#22AA13")); 
		builder.setSpan(colorSpan, 0, string.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(33);
		
		builder.setSpan(sizeSpan, 0, string.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(builder);

	}
}
