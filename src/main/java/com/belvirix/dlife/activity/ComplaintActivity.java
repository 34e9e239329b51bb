/*
 * Collects a complaint form prefilled from the logged-in user held in AppContext, checks the
 * required fields, and posts it with any chosen images. initData sets up the progress dialog and
 * the prefilled fields, and initViewListener wires the submit button, navigation to
 * ComplaintListActivity and image picking. imgList is shared by ImageChoiceListener, which adds
 * and removes picked paths as image slots change, and by the submit handler, which sends each
 * existing file as img0, img1 and so on. When the header state is "0000", the form resets and the
 * complaint list opens.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.LoginTotal;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 投诉建议，提交界面
 * 
 */
public class ComplaintActivity extends ZDevActivity {

	/**
	 * Paths of picked images in the order they were added; the submit handler numbers its post
	 * fields by position in this list, so removing a path shifts the later indexes.
	 */
	private List<String> imgList;

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.repairTitle)
	private EditText repairTitle;
	@BindID(id = R.id.repairs_house)
	private EditText repairs_house;
	@BindID(id = R.id.repair_contacts)
	private EditText repair_contacts;
	@BindID(id = R.id.repair_phone)
	private EditText repair_phone;
	@BindID(id = R.id.description_ed)
	private EditText repairContent;
	@BindID(id = R.id.rb_service_zl)
	private RatingBar urgentDegree;
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;
	/**
	 * Progress dialog shown while the request runs; both the success and the failure callbacks
	 * dismiss it.
	 */
	private Dialog dialog;

	@BindID(id = R.id.rep_img)
	private ImageView rep_img;

	@BindID(id = R.id.rep_add_ll)
	private LinearLayout rep_add_ll;

	@Override
	public int initLayoutView() {
		return R.layout.activity_complaint;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {
		imgList = new ArrayList<String>();
		head_title.setText("投诉建议");
		head_service.setText("投诉单");
		dialog = DialogBuildUtils.with()
				.createProgressDialog(ComplaintActivity.this).setMessage("正在提交...").create();
		// The prefill reads AppContext.user and userHouse directly, so both must be set before
		// this screen opens.
		AppContext acontext = (AppContext) AppContext.getInstance();
		// The house text joins the cell, building and number names with single spaces, e.g. "A 3
		// 502"; the same text is later posted as houseName.
		repairs_house.setText(acontext.userHouse.cellName + " " + acontext.userHouse.buildingName + " " + acontext.userHouse.numberName);
		repair_contacts.setText(acontext.user.regUserName);
		repair_phone.setText(acontext.user.mobileNo);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		commit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in the order title, house, phone, contact name; the first
				// empty one shows its toast and stops, so one tap shows at most one message; the
				// description is optional.
				String s = repairTitle.getText().toString();
				if (StringUtils.isEmpty(s)) {
					NewDataToast.makeText(ComplaintActivity.this, "请填写标题").show();
					return;
				}
				s = repairs_house.getText().toString();
				if (StringUtils.isEmpty(s)) {
					NewDataToast.makeText(ComplaintActivity.this, "请填写房屋信息").show();
					return;
				}
				s = repair_phone.getText().toString();
				if (StringUtils.isEmpty(s)) {
					NewDataToast.makeText(ComplaintActivity.this, "请填写联系人电话").show();
					return;
				}
				s = repair_contacts.getText().toString();
				if (StringUtils.isEmpty(s)) {
					NewDataToast.makeText(ComplaintActivity.this, "请填写联系人姓名").show();
					return;
				}
				dialog.show();
				AppContext acontext = (AppContext) AppContext.getInstance();
				ZHttpPostRequest post = ZRequestCreator.creatorPost(ComplaintActivity.this, "http://203.0.113.10/qujing_api/suit/addSuitWork.htm");
				post.setPostValue("accessId","YOUR_ACCESS_ID");
				post.setPostValue("suitTitle",repairTitle.getText().toString());
				if (!StringUtils.isEmpty(repairContent.getText().toString())) {
					post.setPostValue("suitContent",repairContent.getText().toString());
				}
				// The rating is truncated to an int, so 3.5 stars posts "3".
				post.setPostValue("urgentDegree",(int) urgentDegree.getRating() + "");
				post.setPostValue("contactPerson",repair_contacts.getText().toString());
				post.setPostValue("contactPhone",repair_phone.getText().toString());
				post.setPostValue("houseName",repairs_house.getText().toString());
				post.setPostValue("regUserId",acontext.user.regUserId);
				post.setPostValue("numberId",acontext.userHouse.numberId);
				
				
				// 添加图片,多张，依次往后添加
				if (imgList.size() > 0) {
					File file ;
					for (int i = 0; i < imgList.size(); i++) {
						file = new File(imgList.get(i));
						if(file.exists()){
							post.setPostValue("img" + i, file);
						}
					}
				}
				post.setSign("YOUR_SIGN_KEY");
				post.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						dialog.dismiss();
						LoginTotal success = BeanUtils.json2Bean(response,LoginTotal.class);
						// A null parse result shows no toast and only closes the dialog. On
						// success, title, content and rating are cleared, but the prefilled
						// contact fields, imgList and the image slots are kept.
						if (success != null
								&& success.header.state.equals("0000")) {
							NewDataToast.makeSuccessText(ComplaintActivity.this, "投诉成功").show();
							repairTitle.setText("");
							repairContent.setText("");
							urgentDegree.setRating(0.0f);
							startActivity(new Intent(ComplaintActivity.this,ComplaintListActivity.class));
						} else if (success != null
								&& !success.header.state.equals("0000")) {
							NewDataToast.makeText(ComplaintActivity.this,success.header.msg).show();
						}
					}

					@Override
					public void onFailure() {
						// A failed request only closes the dialog, so the form keeps its input for
						// another try.
						dialog.dismiss();
					}
				});
			}
		});
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ComplaintActivity.this,ComplaintListActivity.class));
			}
		});
		rep_img.setOnClickListener(new ImageChoiceListener());
	}

	/**
	 * Every image slot in rep_add_ll has one of these listeners. A view whose tag holds a path is
	 * a filled slot, and a tap removes it; an untagged view is the add slot, and a tap opens the
	 * picker for one image.
	 */
	private class ImageChoiceListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			if (v.getTag() != null) {
				final String path = (String) v.getTag();
				imgList.remove(path);
				rep_add_ll.removeView(v);
				// A size of 2 after removal means the row held three filled slots and no add slot,
				// so a new add slot is appended. When two were filled, the add slot is still there
				// and nothing is added.
				if(imgList.size() == 2){
					ImageView img = new ImageView(ComplaintActivity.this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParams.weight = 1;
					img.setLayoutParams(layoutParams);
					img.setScaleType(ImageView.ScaleType.CENTER);
					img.setImageResource(R.drawable.pic_add);
					img.setOnClickListener(new ImageChoiceListener());
					rep_add_ll.addView(img);
				}
				return;
			}

			// Only one image is chosen per tap; the tapped view v becomes the filled slot for it.
			ImgChoiceUtils.getInstance().setImgChoiceCount(1).setImgChoiceListener(new ImgChoiceUtils.ImgChoiceListener() {

				@Override
				public void imgChoiced(final List<String> imgs) {
					if (imgs.size() > 0) {
						final ImageView img = (ImageView) v;
						final String path = imgs.get(0);
						img.setTag(path);
						imgList.add(path);
						ZImgLoaders.with(ComplaintActivity.this).prepare().attachBg(true).load(new File(path)).into(img).start();
						// After the load into this view starts, the image resource is set to
						// pic_jian, which marks the slot as one that removes its image on tap.
						img.setImageResource(R.drawable.pic_jian);
						
						// The row is capped at three children: after the first pick there are 2,
						// after the second 3 (two filled plus add), and the third pick fills the
						// last slot without adding another.
						if(rep_add_ll.getChildCount() < 3){
							ImageView imageView = new ImageView(ComplaintActivity.this);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							layoutParams.weight = 1;
							imageView.setLayoutParams(layoutParams);
							imageView.setScaleType(ImageView.ScaleType.CENTER);
							imageView.setImageResource(R.drawable.pic_add);
							imageView.setOnClickListener(new ImageChoiceListener());
							rep_add_ll.addView(imageView);
						}
					}
				}

				@Override
				public void cancel() {

				}
			}).doChoiceImg(ComplaintActivity.this, rep_img);
		}
	}
}
