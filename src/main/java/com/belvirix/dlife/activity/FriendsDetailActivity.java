/*
 * Shows one topic, fetched by the id passed in the intent, as an image slideshow, the author's
 * details, reply, heart and follow counters, and a reply list. It also lets the signed-in user
 * reply, heart or unheart the topic, and follow or unfollow its author. initData reads topicId and
 * calls loadDetail, whose GET response fills friendsInfo; bindData then renders that object and
 * calls doSlide to set up the carousel. friendsInfo is the shared state: every action handler
 * returns early while it is null, and success callbacks change its flags and counts in place, so
 * labels stay in step without a reload. Each request shows a progress dialog that both callbacks
 * dismiss, and only a header state of "0000" counts as success.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.adapter.ImgFlowAdapter;
import com.belvirix.dlife.adapter.ReplyListItemAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.FriendsInfo;
import com.belvirix.dlife.bean.FriendsReply;
import com.belvirix.dlife.bean.FriendsReplyStatus;
import com.belvirix.dlife.bean.ResponseStatus;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.DialogBuildUtils.ProgressDialogBuilder;
import com.lanrilor.custom.view.DrawableCenterTextView;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.RoundImageView;
import com.lanrilor.custom.view.ScrollListView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.LinkedList;

/**
 * Every view field below carries a BindID annotation naming its layout id, and this class never
 * looks the views up itself, so initData and the listeners rely on those fields already holding
 * their views.
 */
public class FriendsDetailActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.viewFlowFrame)
	private FrameLayout viewFlowFrame;
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@BindID(id = R.id.avatar)
	private RoundImageView avatar;
	@BindID(id = R.id.friends_name)
	private TextView friends_name;
	@BindID(id = R.id.friends_time)
	private TextView friends_time;
	@BindID(id = R.id.committee_content)
	private TextView committee_content;
	@BindID(id = R.id.comment_tv)
	private DrawableCenterTextView comment_tv;
	@BindID(id = R.id.collection_tv)
	private DrawableCenterTextView collection_tv;
	@BindID(id = R.id.focus_tv)
	private DrawableCenterTextView focus_tv;

	@BindID(id = R.id.my_avatar)
	private RoundImageView my_avatar;
	@BindID(id = R.id.comment_edit)
	private EditText comment_edit;
	@BindID(id = R.id.reply_panel)
	private LinearLayout reply_panel;
	@BindID(id = R.id.reply_cancel_btn)
	private Button reply_cancel_btn;
	@BindID(id = R.id.reply_push_btn)
	private Button reply_push_btn;

	@BindID(id = R.id.comment_list)
	private ScrollListView comment_list;
	
	
	/**
	 * Parsed detail response; null until loadDetail gets a "0000" state, and reset to null on any
	 * other state, which keeps the action buttons inert.
	 */
	private FriendsInfo friendsInfo;
	/**
	 * Read from the "topicId" extra and sent as a parameter by loadDetail.
	 */
	private String topicId;
	/**
	 * Stays null when the topic had no replies at bind time; reply() then creates it on the first
	 * successful reply.
	 */
	private ReplyListItemAdapter replyAdapter;
	

	@Override
	public int initLayoutView() {
		return R.layout.activity_friends_detail;
	}

	@Override
	public void initData() {
		// topicId must be set before loadDetail runs, because the detail request sends it.
		Bundle bun = getIntent().getExtras();
		topicId = bun.getString("topicId");

		head_title.setText("详情");
		loadDetail();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendsDetailActivity.this.finish();
			}

		});
		// Tapping the input only reveals the reply panel; cancel below clears the text and hides
		// the panel again.
		comment_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reply_panel.setVisibility(View.VISIBLE);
			}

		});
		reply_cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				comment_edit.setText("");
				reply_panel.setVisibility(View.GONE);
			}

		});
		reply_push_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// reply() reads friendsInfo.data.topicId, so it cannot run before the detail has
				// loaded.
				if(friendsInfo == null) return;
				reply();
			}

		});
		avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(friendsInfo == null) return;
				Intent intent = new Intent(FriendsDetailActivity.this,FriendsOtherActivity.class);
				intent.putExtra("userId", friendsInfo.data.regUserId);
				intent.putExtra("photoFull", friendsInfo.data.photoFull);
				// Uses the same display-name rule as bindData: nickName when not empty, otherwise
				// regUserName.
				String nickName = "";
				if(!StringUtils.isEmpty(friendsInfo.data.nickName)){
					nickName = friendsInfo.data.nickName;
				}else{
					nickName = friendsInfo.data.regUserName;
				}
				intent.putExtra("userNickName", nickName);
				startActivity(intent);
			}
			
		});
		//Add Or Remove From The Heart
		collection_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(friendsInfo == null) return;
				ProgressDialogBuilder builder = DialogBuildUtils.with().createProgressDialog(FriendsDetailActivity.this);
				String url = "";
				// An isHeart of 0 means not yet hearted and picks the add endpoint; any other
				// value picks the delete endpoint.
				if(friendsInfo.data.isHeart == 0){
					builder.setMessage("正在收藏");
					url = "http://203.0.113.10/qujing_api/topic/addTopicHeart.htm";
				}else{
					builder.setMessage("正在取消");
					url = "http://203.0.113.10/qujing_api/topic/delTopicHeart.htm";
				}
				final Dialog prDialog = builder.create();
				prDialog.show();
				
				final AppContext app = (AppContext) AppContext.getInstance();
				ZHttpPostRequest post = ZRequestCreator.creatorPost(FriendsDetailActivity.this, url);
				post.setPostValue("accessId", "YOUR_ACCESS_ID");
				post.setPostValue("topicId", friendsInfo.data.topicId);
				post.setPostValue("regUserId", app.user.regUserId);
				post.setSign("YOUR_SIGN_KEY");
				post.doRequest(new ResponseListener(){

					@Override
					public void onSuccess(String response) {
						prDialog.dismiss();
						ResponseStatus status = BeanUtils.json2Bean(response, ResponseStatus.class);
						// On success the local state flips without refetching. For example,
						// isHeart 0 with heartCount 4 becomes isHeart 1, count 5 and the filled
						// icon; unhearting reverses it. A status with another state shows the
						// server's msg. An unparseable response (status null) shows nothing.
						if(status != null && "0000".equals(status.header.state)){
							if(friendsInfo.data.isHeart == 0){
								friendsInfo.data.isHeart = 1;
								Drawable left = FriendsDetailActivity.this.getResources().getDrawable(R.drawable.friends_detail_collecsize);
								collection_tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
								friendsInfo.data.heartCount++;
								collection_tv.setText("收藏"+friendsInfo.data.heartCount);
							}else{
								friendsInfo.data.isHeart = 0;
								Drawable left = FriendsDetailActivity.this.getResources().getDrawable(R.drawable.friends_detail_collecsize_normal);
								collection_tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
								friendsInfo.data.heartCount--;
								collection_tv.setText("收藏"+friendsInfo.data.heartCount);
							}
						}else if(status != null){
							NewDataToast.makeText(FriendsDetailActivity.this, status.header.msg).show();
						}
					}

					@Override
					public void onFailure() {
						prDialog.dismiss();
						NewDataToast.makeErrorText(FriendsDetailActivity.this, "操作失败").show();
					}
					
				});
			}
			
		});
		//Attend Or UnAttend To The Other Regist User
		focus_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(friendsInfo == null) return;
				final AppContext app = (AppContext) AppContext.getInstance();
				// A user's own post cannot be followed: the author's id is compared with the
				// signed-in id, and no request is sent on a match.
				if(friendsInfo.data.regUserId.equals(app.user.regUserId)){
					NewDataToast.makeText(FriendsDetailActivity.this, "不能关注自己发的帖子").show();
				}else{
					ProgressDialogBuilder builder = DialogBuildUtils.with().createProgressDialog(FriendsDetailActivity.this);
					String url = "";
					if(friendsInfo.data.isAttention == 0){
						builder.setMessage("正在关注");
						url = "http://203.0.113.10/qujing_api/topic/addTopicAttnetion.htm";
					}else{
						builder.setMessage("正在取消");
						url = "http://203.0.113.10/qujing_api/topic/delTopicAttnetion.htm";
					}
					final Dialog prDialog = builder.create();
					prDialog.show();
					
					ZHttpPostRequest post = ZRequestCreator.creatorPost(FriendsDetailActivity.this, url);
					post.setPostValue("accessId", "YOUR_ACCESS_ID");
					// mainRegUserId is the signed-in user and regUserId is the topic's author, so
					// the follow targets the person rather than the topic.
					post.setPostValue("mainRegUserId",app.user.regUserId);
					post.setPostValue("regUserId",friendsInfo.data.regUserId);
					post.setSign("YOUR_SIGN_KEY");
					post.doRequest(new ResponseListener(){

						@Override
						public void onSuccess(String response) {
							prDialog.dismiss();
							ResponseStatus status = BeanUtils.json2Bean(response, ResponseStatus.class);
							if(status != null && "0000".equals(status.header.state)){
								focus_tv.setText("关注"+friendsInfo.data.attentionCount);
								// Mirrors the heart toggle. For example, isAttention 0 with
								// attentionCount 2 becomes 1 and 3 with the pressed icon, and
								// unfollowing goes back to 0 and 2.
								if(friendsInfo.data.isAttention == 0){
									friendsInfo.data.isAttention = 1;
									Drawable left = FriendsDetailActivity.this.getResources().getDrawable(R.drawable.friends_detail_focus_press);
									focus_tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
									friendsInfo.data.attentionCount++;
									focus_tv.setText("关注"+friendsInfo.data.attentionCount);
								}else{
									friendsInfo.data.isAttention = 0;
									Drawable left = FriendsDetailActivity.this.getResources().getDrawable(R.drawable.friends_detail_focus);
									focus_tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
									friendsInfo.data.attentionCount--;
									focus_tv.setText("关注"+friendsInfo.data.attentionCount);
								}
							}else if(status != null){
								NewDataToast.makeText(FriendsDetailActivity.this, status.header.msg).show();
							}
						}

						@Override
						public void onFailure() {
							prDialog.dismiss();
							NewDataToast.makeErrorText(FriendsDetailActivity.this, "操作失败").show();
						}
						
					});
				}
			}
			
		});
	}
	
	/**
	 * Posts the text in comment_edit as a reply to the loaded topic. On success it puts the
	 * returned reply at the top of the list and updates the comment counter.
	 */
	private void reply(){
		String replyContent = comment_edit.getText().toString();
		// Empty input shows a prompt and returns before any dialog or request is created.
		if(StringUtils.isEmpty(replyContent)){
			NewDataToast.makeText(FriendsDetailActivity.this, "请输入评论内容").show();
		}else{
			final Dialog progressDialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在提交评论").create();
			progressDialog.show();
			
			final AppContext app = (AppContext) AppContext.getInstance();
			ZHttpPostRequest request = ZRequestCreator.creatorPost(FriendsDetailActivity.this, "http://203.0.113.10/qujing_api/topic/addTopicReply.htm");
			request.setPostValue("accessId", "YOUR_ACCESS_ID");
			request.setPostValue("topicId", friendsInfo.data.topicId);
			request.setPostValue("regUserId", app.user.regUserId);
			request.setPostValue("replyContent", replyContent);
			request.setSign("YOUR_SIGN_KEY");
			request.doRequest(new ResponseListener(){
			
				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					FriendsReplyStatus status = BeanUtils.json2Bean(response, FriendsReplyStatus.class);
					if(status != null && "0000".equals(status.header.state)){
						NewDataToast.makeSuccessText(FriendsDetailActivity.this, "已评论").show();
						comment_edit.setText("");
						reply_panel.setVisibility(View.GONE);
						// If bindData found no replies there is no adapter yet, so a one-element
						// list is built and attached. Otherwise the new reply is added at the
						// front, so the newest shows first.
						if(replyAdapter == null){
							LinkedList<FriendsReply> resList = new LinkedList<FriendsReply>();
							resList.add(status.data);
							replyAdapter = new ReplyListItemAdapter(FriendsDetailActivity.this,resList);
							comment_list.setAdapter(replyAdapter);
						}else{
							replyAdapter.replyList.addFirst(status.data);
							replyAdapter.notifyDataSetChanged();
						}
						// Setting isReply and incrementing replyCount matches what bindData would
						// draw for a reply: for example, count 7 becomes "评论8" with the pressed
						// comment icon.
						friendsInfo.data.isReply = 1;
						friendsInfo.data.replyCount++;
						Drawable left = FriendsDetailActivity.this.getResources().getDrawable(R.drawable.friends_detail_comsize_press);
						comment_tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
						comment_tv.setText("评论"+friendsInfo.data.replyCount);
					}else if(status != null){
						NewDataToast.makeText(FriendsDetailActivity.this, status.header.msg).show();
					}
				}
			
				@Override
				public void onFailure() {
					// Only the dialog is closed and the typed text is kept, so the same content
					// can be sent again.
					progressDialog.dismiss();
				}
			
			});
		}
	}

	private void loadDetail() {
		// The dialog stays up until either callback fires; neither callback retries.
		final Dialog progressDialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在加载").create();
		progressDialog.show();
		final AppContext app = (AppContext) AppContext.getInstance();
		ZHttpGetRequest request = ZRequestCreator.creatorGet(FriendsDetailActivity.this, "http://203.0.113.10/qujing_api/topic/findTopicInfoById.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("topicId", topicId);
		request.setValue("regUserId", app.user.regUserId);
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener(){

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				System.out.println("the res:"+response);
				// The parsed object is stored before its state is checked, so the else branch must
				// clear it again to keep the handlers' null guards meaningful.
				friendsInfo = BeanUtils.json2Bean(response, FriendsInfo.class);
				if(friendsInfo != null && "0000".equals(friendsInfo.header.state)){
					bindData();
				}else{
					friendsInfo = null;
					NewDataToast.makeErrorText(FriendsDetailActivity.this, "没有找到帖子").show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
			}
			
		});
	}

	/**
	 * Renders friendsInfo, which must be non-null with a "0000" state, as loadDetail guarantees.
	 * Icons switch to the pressed style only when a flag equals 1; otherwise the layout's default
	 * left drawable stays.
	 */
	private void bindData() {
		// With no images the whole slideshow frame is hidden, and doSlide is never called.
		if(friendsInfo.data.imgUrlList.size() > 0){
			doSlide();
		}else{
			viewFlowFrame.setVisibility(View.GONE);
		}
		// The author photo loads only when a URL is present, so an empty photoFull leaves the
		// avatar as laid out.
		if(!StringUtils.isEmpty(friendsInfo.data.photoFull)){
			ZImgLoaders.with(this).prepare().load(friendsInfo.data.photoFull).into(avatar).start();
		}
		if(!StringUtils.isEmpty(friendsInfo.data.nickName))
			friends_name.setText(friendsInfo.data.nickName);
		else
			friends_name.setText(friendsInfo.data.regUserName);
		
		// starttimeStamp is turned into display text by StringUtils.getStandardDate before it is
		// shown.
		friends_time.setText(StringUtils.getStandardDate(friendsInfo.data.starttimeStamp));
		committee_content.setText(friendsInfo.data.content);
		comment_tv.setText("评论"+friendsInfo.data.replyCount);
		if(friendsInfo.data.isReply == 1){
			Drawable left = FriendsDetailActivity.this.getResources().getDrawable(R.drawable.friends_detail_comsize_press);
			comment_tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		}
		collection_tv.setText("收藏"+friendsInfo.data.heartCount);
		if(friendsInfo.data.isHeart == 1){
			Drawable left = FriendsDetailActivity.this.getResources().getDrawable(R.drawable.friends_detail_collecsize);
			collection_tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		}
		focus_tv.setText("关注"+friendsInfo.data.attentionCount);
		if(friendsInfo.data.isAttention == 1){
			Drawable left = FriendsDetailActivity.this.getResources().getDrawable(R.drawable.friends_detail_focus_press);
			focus_tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		}
		
		// my_avatar shows the signed-in user's photo, not the author's, and is likewise skipped
		// when the URL is empty.
		AppContext app = (AppContext) AppContext.getInstance();
		if(!StringUtils.isEmpty(app.user.photoFull)){
			ZImgLoaders.with(this).prepare().load(app.user.photoFull).into(my_avatar).start();
		}
		
		// The adapter is created only when replies exist; otherwise replyAdapter stays null and
		// reply() builds it later.
		if(friendsInfo.data.replyList.size() > 0){
			replyAdapter = new ReplyListItemAdapter(this, friendsInfo.data.replyList);
			comment_list.setAdapter(replyAdapter);
		}

	}

	/**
	 * Sets up the carousel for imgUrlList, which bindData has checked is non-empty. It starts
	 * auto-play only when there is more than one image.
	 */
	private void doSlide() {
		ImgFlowAdapter adapter = new ImgFlowAdapter(FriendsDetailActivity.this, friendsInfo.data.imgUrlList);
		main_viewflow.setAdapter(adapter);
		// The side buffer is set to the real image count, as the original inline note says.
		main_viewflow.setmSideBuffer(friendsInfo.data.imgUrlList.size()); // 实际图片张数
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The indicator gets the screen width in pixels and the image count, for example 3 images
		// give 3 circles across the width.
		main_viewflowindic.setCircleCount(dm.widthPixels,friendsInfo.data.imgUrlList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// Pages advance every 5000 ms once the timer starts; a single image never starts the
		// timer, so it stays still.
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		if(friendsInfo.data.imgUrlList.size()>1)
			main_viewflow.startAutoFlowTimer(); // 启动自动播放
	}
}
