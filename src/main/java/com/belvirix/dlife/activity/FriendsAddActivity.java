/*
 * Screen for composing a community post from text, one chosen picture and a type picked from a
 * drop-down list, then uploading it as a POST request. On first window focus it opens the image
 * chooser, and cancelling that first choice closes the screen. Tapping the header title toggles a
 * popup list built in initData; picking a row stores the index on the adapter, and the popup's
 * dismiss listener resets the arrow and the open flag. The submit label requires non-empty text
 * and a picture, and closes the screen when the reply carries the expected state code.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvirix.dlife.adapter.FriendsTypeAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.ResponseStatus;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.bean.NameValuePair;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.ImgChoiceUtils;
import com.lanrilor.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * 社区分享
 */
public class FriendsAddActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_type)
	private Button head_type;
	@BindID(id = R.id.head_service)
	private TextView head_service;

	@BindID(id = R.id.friends_add_edit)
	private EditText friends_add_edit;
	
	@BindID(id = R.id.friends_add_img)
	private ImageView friends_add_img;
	
	/**
	 * Not bound by annotation because it lives in the popup layout; buildPopupWindow looks it up.
	 */
	private ListView friends_type_list;
	
	private FriendsTypeAdapter typeAdapter;
	
	/**
	 * Tracks whether the popup is showing: set true when shown, and set false by the dismiss
	 * listener for every dismissal.
	 */
	private boolean isOpen = false;
	private PopupWindow popupWindow = null;
	
	/**
	 * Lets the chooser open automatically only once, because onWindowFocusChanged fires again
	 * whenever focus returns, including after the chooser closes.
	 */
	private boolean isNotPic = true;
	
	/**
	 * Chosen file paths. Null until the first choice; the submit handler and the later chooser's
	 * cancel callback both test it.
	 */
	private List<String> imgs;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_friendsadd;
	}

	@Override
	public void initData() {
		head_type.setText("社区分享");
		// Must run before any header tap, since the click handler dereferences popupWindow.
		buildPopupWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && isNotPic){
			isNotPic = false;
			ImgChoiceUtils.getInstance().setImgChoiceCount(1).setImgChoiceListener(new ImgChoiceUtils.ImgChoiceListener() {

				@Override
				public void imgChoiced(List<String> imgs) {
					FriendsAddActivity.this.imgs = imgs;
					int size = 1;
					Random random = new Random();
					// nextInt(3) gives 0 to 2, so this yields 1 to 3 and the width becomes 200,
					// 300 or 400; for example, 1 gives 2 and so 300.
					int reSizeWidth = random.nextInt(3) % 3 + 1;
					
					if (reSizeWidth == 1) {
						size = 200;
					} else if (reSizeWidth == 2) {
						size = 300;
					} else if (reSizeWidth == 3) {
						size = 400;
					}
					FriendsAddActivity.this.imgs = imgs;
					// Only the first path is shown, matching the choice count of 1.
					ZImgLoaders.with(FriendsAddActivity.this).prepare().reSizeWidth(size).placeHoldImg(R.drawable.loadingpici).load(new File(imgs.get(0))).into(friends_add_img).start();
				}
				@Override
				public void cancel() {
					// Nothing has been chosen yet at this point, so cancelling leaves nothing to
					// post.
					FriendsAddActivity.this.finish();
				}
			
			}).doChoiceImg(this, head_type);
		}
	}
	
	@Override
	public void initViewListener() {
		
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendsAddActivity.this.finish();
			}
		});
		
		head_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpen){
					// The dismiss listener also restores the down arrow and clears isOpen.
					popupWindow.dismiss();
					isOpen = false;
				}else{
					Drawable drawable = getResources().getDrawable(R.drawable.friends_arrow_top);
					head_type.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					isOpen = true;
					popupWindow.showAsDropDown(v);
				}
			}
		});
		
		friends_add_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImgChoiceUtils.getInstance().setImgChoiceCount(1).setImgChoiceListener(new ImgChoiceUtils.ImgChoiceListener() {

					@Override
					public void imgChoiced(List<String> imgs) {
						FriendsAddActivity.this.imgs = imgs;
						int size = 1;
						Random random = new Random();
						int reSizeWidth = random.nextInt(3) % 3 + 1;
						
						if (reSizeWidth == 1) {
							size = 200;
						} else if (reSizeWidth == 2) {
							size = 300;
						} else if (reSizeWidth == 3) {
							size = 400;
						}
						FriendsAddActivity.this.imgs = imgs;
						ZImgLoaders.with(FriendsAddActivity.this).prepare().reSizeWidth(size).placeHoldImg(R.drawable.loadingpici).load(new File(imgs.get(0))).into(friends_add_img).start();
					}
					@Override
					public void cancel() {
						// A later cancel keeps the screen open if a picture was already chosen.
						if(imgs == null)
							FriendsAddActivity.this.finish();
					}
				
				}).doChoiceImg(FriendsAddActivity.this, friends_add_img);
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String content = friends_add_edit.getText().toString();
				
				// The text check comes before the picture check, so an empty post reports missing
				// text first.
				if(StringUtils.isEmpty(content)){
					NewDataToast.makeText(FriendsAddActivity.this, "请输入帖子内容").show();
					return;
				}
				if(imgs != null && imgs.size() > 0){
					
					final Dialog progressDialog = DialogBuildUtils.with().createProgressDialog(FriendsAddActivity.this).setMessage("正在发布").create();
					
					progressDialog.show();

					// app.user and app.userHouse are read directly below, so both must be set
					// before posting.
					AppContext app = (AppContext) AppContext.getInstance();
					
					ZHttpPostRequest post = ZRequestCreator.creatorPost(FriendsAddActivity.this, "http://203.0.113.10/qujing_api/topic/addTopicInfo.htm");

					post.setPostValue("accessId", "YOUR_ACCESS_ID");
					// Sends the adapter's selected row index, not a value from its name-value
					// list.
					post.setPostValue("typeId", typeAdapter.currentSelectIndex+"");
					post.setPostValue("regUserId", app.user.regUserId+"");
					post.setPostValue("cellId", app.userHouse.cellId+"");
					
					post.setPostValue("content", content);
					
					// Each existing file becomes a part named file0, file1 and so on; paths whose
					// file no longer exists are skipped.
					for (int i = 0; i < imgs.size(); i++) {
						String path = imgs.get(i);
						File file = new File(path);
						if(file.exists()){
							post.setPostValue("file"+i, file);							
						}
					}
					post.setSign("YOUR_SIGN_KEY");
					post.doRequest(new ResponseListener() {
						
						@Override
						public void onSuccess(String content) {
							progressDialog.dismiss();
							ResponseStatus rs = BeanUtils.json2Bean(content, ResponseStatus.class);
							// A reply that cannot be parsed leaves rs null, so no message is
							// shown; the dialog is already dismissed.
							if(rs != null && "0000".equals(rs.header.state)){
								NewDataToast.makeSuccessText(FriendsAddActivity.this, "发布成功").show();
								FriendsAddActivity.this.finish();
							}else if(rs != null){
								NewDataToast.makeText(FriendsAddActivity.this, rs.header.msg).show();								
							}
						}
						@Override
						public void onFailure() {
							// Text and picture stay in place, so the user can tap submit again.
							progressDialog.dismiss();
						}
					});
				}else{
					NewDataToast.makeText(FriendsAddActivity.this, "请选择图片").show();
				}
			}
		});
	}
	
	
	// 创建下拉列表
	private void buildPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.friends_type_list,null);
		
		friends_type_list = (ListView) view.findViewById(R.id.friends_type_list);
		
		typeAdapter = new FriendsTypeAdapter(this,2);
		friends_type_list.setAdapter(typeAdapter);
		
		// Full width with a fixed height of 750 pixels.
		popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, 750);
		
		popupWindow.setContentView(view);

		popupWindow.setFocusable(true);

		// A non-null background together with focus lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Runs on every dismissal: header tap, row pick or outside touch.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable drawable = getResources().getDrawable(R.drawable.friends_arrow_bottom);
				head_type.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				isOpen = false;
			}
		});
		
		friends_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws the list only when the selection actually changes.
				if(typeAdapter.currentSelectIndex != position){
					typeAdapter.currentSelectIndex = position;
					typeAdapter.notifyDataSetChanged();
				}
				NameValuePair nv = typeAdapter.nvlist.get(position);
				// The header label becomes the row's value, cast to String.
				head_type.setText((String) nv.value);
				popupWindow.dismiss();
			}
		});
		
	}
	
}
