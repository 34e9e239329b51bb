/*
 * Binds each friend-circle post in listItems to a recycled forum_list_item row and handles the
 * row's like, reply, image and delete taps. getView reuses a ViewHold stored in the row's tag,
 * refreshes its position and canZan, and attaches every listener again, so click handlers find
 * their row through the tapped button's tag and act on the post captured at that bind. Like and
 * unlike change the list item and the button at once, then run the BBKFriendsService call in an
 * AsyncExecutor's doBackgroundTask, whose Message doForegroundTask checks to restore the old state
 * when the call threw. Deleting asks for confirmation first and removes the post from listItems
 * only after the server accepts it.
 */
package com.belvirix.dlife.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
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

import com.belvirix.dlife.activity.PicHuaDongActivity;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BBKFriends;
import com.belvirix.dlife.bean.BBKResult;
import com.belvirix.dlife.fragment.CircleOfFriendsFragment;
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

public class FriendListViewAdapterTwo extends BaseAdapter {


	private LayoutInflater listContainer;
	private CircleOfFriendsFragment fragment;

	/**
	 * Holds the same list object the caller passed in, so removing a deleted post here also
	 * changes the caller's list; every row reads its post from it by position.
	 */
	public List<BBKFriends.ResultsList> listItems;// 数据集合
	/**
	 * Holder of the row bound most recently; the click handlers don't use it but read their own
	 * holder from the tapped view's tag.
	 */
	ViewHold viewHold = null;

	public FriendListViewAdapterTwo(CircleOfFriendsFragment fragment,
			List<BBKFriends.ResultsList> articleList) {
		this.fragment = fragment;
		// 创建视图容器并设置上下文
		listContainer = LayoutInflater.from(fragment.getActivity());
		this.listItems = articleList;

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// views are bound once into a holder kept in its tag.
		if (convertView == null) {
			// 获取forum_list_item布局文件的视图
			convertView = listContainer.inflate(
					R.layout.forum_list_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The like and reply handlers index listItems by this, so it has to be refreshed on every
		// bind of a recycled row.
		viewHold.position = position;
		final BBKFriends.ResultsList bbs = (BBKFriends.ResultsList) getItem(position);
		// The avatar is only loaded when a photo URL exists; without one a recycled row shows the
		// default avatar, and an earlier load into it no longer lands.
		if (!StringUtils.isEmpty(bbs.photoFull)) {
			ZImgLoaders.with(fragment.getActivity()).prepare()
					.placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
					.load(bbs.photoFull + "_50").into(viewHold.avatar).start();
		} else {
			ZImgLoaders.with(fragment.getActivity()).prepare()
					.placeHoldImg(R.drawable.avatar_demo).load((String) null).into(viewHold.avatar).start();
		}
		
		viewHold.friends_name.setText(bbs.nickName);
		viewHold.committee_content.setText(bbs.content);
		// The label shows the count as 赞(n). The liked look is set first and is replaced below
		// when the post isn't liked yet.
		viewHold.zan_btn.setText("赞(" + bbs.heartCount + ")");
		viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.activity_friend_zan, 0, 0, 0);
		viewHold.zan_btn.setTextColor(convertView.getResources().getColor(
				R.color.main_head_text));
		// Reset on every bind because the holder may carry state from the row it last showed. A
		// value of "0" for isHeart marks the post as not liked, and canZan being true means the
		// next tap likes it.
		viewHold.canZan = false;
		if (bbs.isHeart.equals("0")) {
			viewHold.canZan = true;
			viewHold.zan_btn.setTextColor(convertView.getResources().getColor(
					R.color.main_head));
			viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.friend_zan_mis, 0, 0, 0);
		}

		// The click handler reaches the holder through this tag, which stays correct after the row
		// is recycled.
		viewHold.zan_btn.setTag(viewHold);
		viewHold.zan_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ViewHold viewHold = (ViewHold) v.getTag();
				if (viewHold.zan_btn == v) {
					if (viewHold.zan_btn == v && viewHold.canZan) {
						// The button is disabled until the callback enables it again, so a second
						// tap can't send another request while this one runs.
						viewHold.canZan = false;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.activity_friend_zan, 0, 0, 0);
						viewHold.zan_btn.setTextColor(fragment.getResources()
								.getColor(R.color.main_head_text));
						listItems.get(viewHold.position).isHeart = "1";
						// heartCount must be a decimal integer string, or parseInt throws; a count
						// of "5" becomes "6" here before the server answers.
						listItems.get(viewHold.position).heartCount = ""
								+ (Integer.parseInt(listItems
										.get(viewHold.position).heartCount) + 1);
						viewHold.zan_btn
								.setText("赞("
										+ listItems.get(viewHold.position).heartCount
										+ ")");
						new AsyncExecutor() {

							private BBKResult result;

							@Override
							public void doForegroundTask(Message status) {
								viewHold.zan_btn.setClickable(true);
								// arg1 is 1 only when the network call threw. The optimistic
								// change to the tapped topic is then undone, even if the row shows
								// another by now: with a count of 5 that became 6, it goes back to 5.
								if (status.arg1 == 1) {
									viewHold.canZan = true;
									viewHold.zan_btn
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.friend_zan_mis,
													0, 0, 0);
									viewHold.zan_btn.setTextColor(fragment
											.getResources().getColor(
													R.color.main_head));
									bbs.isHeart = "0";
									bbs.heartCount = ""
											+ (Integer.parseInt(bbs.heartCount) - 1);
									viewHold.zan_btn
											.setText("赞("
													+ bbs.heartCount
													+ ")");
									notifyDataSetChanged();
									NewDataToast.makeText(
											fragment.getActivity(), "点赞失败")
											.show();

								} else {

									// State "0000" counts as success and needs nothing more; any
									// other state shows the server's message.
									if (result != null
											&& result.header.state
													.equals("0000")) {

									} else {
										NewDataToast.makeText(
												fragment.getActivity(),
												result.header.msg).show();
									}
								}

							}

							@Override
							public Message doBackgroundTask() {
								Message message = new Message();
								try {
									AppContext app = (AppContext) AppContext
											.getInstance();
									// The current user's regUserId from the AppContext singleton
									// is sent along with the topic id.
									BBKFriendsService friendsService = new BBKFriendsService();
									result = friendsService
											.praiseFriendsInfo(bbs.topicId,
													app.user.regUserId);

								} catch (NetConnectErrorException nce) {
									nce.showErrorToast();
									message.arg1 = 1;
								}
								return message;
							}

						}.execute();

					} else {
						// Cancelling a like mirrors the liking path: canZan turns true so the next
						// tap likes again, and a count of 6 drops to 5 before the server answers.
						viewHold.canZan = true;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.friend_zan_mis, 0, 0, 0);
						viewHold.zan_btn.setTextColor(fragment.getResources()
								.getColor(R.color.main_head));
						listItems.get(viewHold.position).isHeart = "0";
						listItems.get(viewHold.position).heartCount = ""
								+ (Integer.parseInt(listItems
										.get(viewHold.position).heartCount) - 1);
						viewHold.zan_btn
								.setText("赞("
										+ listItems.get(viewHold.position).heartCount
										+ ")");
						new AsyncExecutor() {

							private BBKResult result;

							@Override
							public void doForegroundTask(Message status) {
								viewHold.zan_btn.setClickable(true);
								// A failed cancel puts the like back, so 5 returns to 6, but
								// unlike the liking path it shows no toast.
								if (status.arg1 == 1) {
									viewHold.canZan = false;
									viewHold.zan_btn
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.activity_friend_zan,
													0, 0, 0);
									viewHold.zan_btn.setTextColor(fragment
											.getResources().getColor(
													R.color.main_head_text));
									bbs.isHeart = "1";
									bbs.heartCount = ""
											+ (Integer.parseInt(bbs.heartCount) + 1);
									viewHold.zan_btn
											.setText("赞("
													+ bbs.heartCount
													+ ")");
									notifyDataSetChanged();

								} else {

									if (result != null
											&& result.header.state
													.equals("0000")) {

									} else {
										NewDataToast.makeText(
												fragment.getActivity(),
												result.header.msg).show();
									}
								}

							}

							@Override
							public Message doBackgroundTask() {
								Message message = new Message();
								try {
									AppContext app = (AppContext) AppContext
											.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();
									result = friendsService
											.cancelPraiseFriendsInfo(bbs.topicId,
													app.user.regUserId);

								} catch (NetConnectErrorException nce) {
									nce.showErrorToast();
									message.arg1 = 1;
								}
								return message;
							}

						}.execute();

					}

				}
			}
		});
		viewHold.committee_time.setText(StringUtils
				.getStandardDate(bbs.starttimeStamp));
		viewHold.committee_tag.setText("[" + bbs.typeName + "]");

		// imgList must not be null. An empty list clears the grid's adapter so a recycled row
		// doesn't keep the previous post's images.
		if(bbs.imgList.size()>0){
			viewHold.img_gridview.setAdapter(new NewFriendGridAdapter(fragment
					.getActivity(), bbs.imgList));
		}else{
			viewHold.img_gridview.setAdapter(null);
		}
		
		// Replies are built again on each bind, because a recycled row still holds the TextViews
		// of the post it showed before.
		viewHold.lin_huifu.removeAllViews();
		if (bbs.replyList != null) {
			if (bbs.replyList.size() > 0) {
				for (int i = 0; i < bbs.replyList.size(); i++) {
					TextView textView = new TextView(fragment.getActivity());
					// Only the name and colon get the styled spans; the reply text appended after
					// them stays outside the spans and takes the 14 sp size set below.
					textColor(textView, bbs.replyList.get(i).nickName + ":");
					textView.append(bbs.replyList.get(i).replyContent);

					textView.setTextSize(14);
					viewHold.lin_huifu.addView(textView);
				}
			}
		}

		viewHold.img_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Here position is the tapped image's index in the grid, not the row's;
						// the viewer gets every full-size URL of the post and starts at that
						// index.
						ArrayList<String> picList = new ArrayList<String>();
						for (int j = 0; j < bbs.imgList.size(); j++) {
							picList.add(bbs.imgList.get(j).imgUrlFull);
						}
						Intent intent = new Intent();
						intent.setClass(fragment.getActivity(),
								PicHuaDongActivity.class);
						intent.putStringArrayListExtra("picList", picList);
						intent.putExtra("position", position);
						fragment.startActivity(intent);
					}
				});
		viewHold.hf_btn.setTag(viewHold);
		viewHold.hf_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHold viewHold = (ViewHold) v.getTag();
				if (v == viewHold.hf_btn) {

					// Passes the row's position and topic id to the fragment.
					fragment.listViewscroll(viewHold.position,
							listItems.get(viewHold.position).topicId);

				}

			}
		});
		AppContext app = (AppContext) AppContext.getInstance();
		// The delete button is shown only on the current user's own posts; bbs.regUserId must not
		// be null.
		if (bbs.regUserId.equals(app.user.regUserId)) {
			viewHold.delete_btn.setVisibility(View.VISIBLE);
		} else {
			viewHold.delete_btn.setVisibility(View.GONE);
		}

		viewHold.delete_btn.setTag(viewHold);
		viewHold.delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ViewHold viewHold = (ViewHold) v.getTag();
				if (v == viewHold.delete_btn) {
					// The left button deletes after confirmation, while the right button passes a
					// null listener.
					DialogBuildUtils.with()
							.createHintDialog(fragment.getActivity())
							.setTitle("提示:").setMessage("是否删除该帖子?")
							.setLeftButton("删除", new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									new AsyncExecutor() {

										private BBKResult result;

										@Override
										public void doForegroundTask(
												Message status) {

											// The tapped topic is removed only after the server
											// confirms with state "0000", wherever the list or the
											// recycled row has moved it meanwhile. A network failure
											// leaves the list unchanged.
											if (result != null
													&& result.header.state
															.equals("0000")) {
												listItems
														.remove(bbs);
												notifyDataSetChanged();

											}

										}

										@Override
										public Message doBackgroundTask() {
											try {

												BBKFriendsService friendsService = new BBKFriendsService();
												result = friendsService
														.delTopicInfo(bbs.topicId);

											} catch (NetConnectErrorException nce) {
												nce.showErrorToast();

											}
											// A new Message is returned whether or not the call
											// threw, because the foreground step looks only at
											// result.
											return new Message();
										}

									}.execute();
								}
							})
							.setRigthButton("取消", null)
							.create().show();
				}

			}
		});

		return convertView;
	}


	/**
	 * Sets t's text to s with a fixed colour and an absolute size of 33 px across all its
	 * characters. The exclusive span flags keep text appended later, such as a reply's content,
	 * out of both spans.
	 */
	public void textColor(TextView t, String s) {
		SpannableStringBuilder style = new SpannableStringBuilder(s);
		CharacterStyle span0 = new ForegroundColorSpan(
				Color.parseColor("#22AA13"));
		style.setSpan(span0, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharacterStyle span = new AbsoluteSizeSpan(33);
		style.setSpan(span, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		t.setText(style);
	}

	/**
	 * 自定义控件集合
	 */
	private class ViewHold {
		@BindID(id = R.id.committee_content)
		TextView committee_content;
		@BindID(id = R.id.friends_name)
		TextView friends_name;
		@BindID(id = R.id.committee_time)
		TextView committee_time;
		@BindID(id = R.id.committee_tag)
		TextView committee_tag;
		@BindID(id = R.id.content)
		LinearLayout content;
		@BindID(id = R.id.zan_btn)
		Button zan_btn;
		@BindID(id = R.id.avatar)
		RoundImageView avatar;
		@BindID(id = R.id.hf_btn)
		Button hf_btn;
		@BindID(id = R.id.img_gridview)
		ScrollGridView img_gridview;
		@BindID(id = R.id.hf_et)
		private LinearLayout hf_et;
		@BindID(id = R.id.commit_btn)
		private Button commit_btn;
		@BindID(id = R.id.lin_huifu)
		LinearLayout lin_huifu;
		@BindID(id = R.id.huf_etext)
		private EditText huf_etext;
		@BindID(id = R.id.delete_btn)
		Button delete_btn;
		/**
		 * Index in listItems of the post this holder last showed; getView sets it, and the like
		 * and reply handlers read it.
		 */
		int position;
		/**
		 * Whether the next tap on the like button adds a like rather than cancelling one.
		 */
		boolean canZan;

	}
}
