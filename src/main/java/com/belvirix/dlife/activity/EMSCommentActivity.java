/*
 * Collects a title, text, star rating and optional photo for a parcel passed in as the "express"
 * extra, and posts them as a review. A photo comes from the camera or the gallery through
 * showPopoPhone. onActivityResult decodes it at reduced size with calculateInSampleSize and
 * rotates it by its stored angle. It then writes a copy to the image cache and keeps that file in
 * imgfile for upload. isAddimg flips the add button between adding and clearing the photo. After a
 * successful post, the shared "commentExpress" entry is marked evaluated and released before the
 * screen closes.
 */
package com.belvirix.dlife.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.dlife.bean.EMSHistory;
import com.belvirix.dlife.bean.Success;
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
import com.lanrilor.util.BitmapUtils;
import com.lanrilor.util.DeviceInfoUtils;
import com.lanrilor.util.GlobalValueUtils;
import com.lanrilor.util.StringUtils;

import java.io.File;

/**
 * <p>
 * description:评论
 * </p>
 */
public class EMSCommentActivity extends ZDevActivity {

	/**
	 * Request code for camera captures; gallery picks use IMAGE_CODE, which is 0, and
	 * onActivityResult tells them apart by that value.
	 */
	protected static final int CAPTURE_CODE = 1;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.replyTitle)
	private EditText replyTitle;

	@BindID(id = R.id.userRecontent)
	private EditText userRecontent;

	@BindID(id = R.id.add_img)
	private ImageButton add_img;

	@BindID(id = R.id.rb_service_zl)
	private RatingBar rb_service_zl;

	@BindID(id = R.id.show_img)
	private ImageView show_img;

	@BindID(id = R.id.commit_btn)
	private Button commit_btn;

	/**
	 * Sent as the "file" field with the review; while null, no photo is attached and the post goes
	 * out without that field.
	 */
	private File imgfile = null;

	private Dialog dialog;

	private Bitmap baoxiuBitmap;
	/**
	 * The camera is told to write here, and the camera branch of onActivityResult reads the photo
	 * back from the same path; "temp" is appended straight to the cache directory path with no
	 * separator.
	 */
	private String filePath;
	private int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的
	/**
	 * True when the button adds a photo; it turns false once a photo is set, and a tap then clears
	 * it instead.
	 */
	private boolean isAddimg = true;
	
	private EMSHistory.Result result;
	
	private Dialog loaddialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_comment;
	}

	@Override
	public void initData() {
		loaddialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在提交...").create();
		
		result = (EMSHistory.Result) getIntent().getSerializableExtra("express");
		
		head_title.setText("评价");
		if (DeviceInfoUtils.ExistSDCard()) {
			try {
				// The external cache is preferred when an SD card is reported; if getting it
				// throws, the internal cache is used as well.
				filePath = getExternalCacheDir().getAbsolutePath() + "temp";
			} catch (Exception e) {
				filePath = getCacheDir().getAbsolutePath() + "temp";
			}
		} else {
			filePath = getCacheDir().getAbsolutePath() + "temp";
		}
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a photo attached, a tap drops imgfile and resets both images, so the next
				// tap opens the chooser again.
				if (isAddimg) {
					showPopoPhone();
				} else {
					imgfile = null;
					add_img.setImageResource(R.drawable.pic_add);
					show_img.setImageResource(R.drawable.my_bg);
					isAddimg = true;
				}

			}
		});
		
		commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is checked before the content, so only the first empty field is
				// reported and nothing is posted.
				if(StringUtils.isEmpty(replyTitle.getText().toString())){
					NewDataToast.makeText(EMSCommentActivity.this, "请填写评价的标题").show();
				}else if(StringUtils.isEmpty(userRecontent.getText().toString())){
					NewDataToast.makeText(EMSCommentActivity.this, "请填写评价内容").show();
				}else{
					loaddialog.show();
					ZHttpPostRequest post = ZRequestCreator.creatorPost(EMSCommentActivity.this, "http://203.0.113.10/qujing_api/express/modiExpressWorkOver.htm");
					post.setPostValue("accessId", "YOUR_ACCESS_ID");
					post.setPostValue("expressId", result.expressId);
					post.setPostValue("userRecontent", userRecontent.getText().toString());
					post.setPostValue("replyTitle", replyTitle.getText().toString());
					// The rating is cut to an int before sending, so 3.5 stars goes out as "3".
					post.setPostValue("score", (int) rb_service_zl.getRating()+"");
					post.setPostValue("inOrOut", result.inOrOut);
					post.setSign("YOUR_SIGN_KEY");
					if(imgfile!=null){
						post.setPostValue("file",imgfile);
					}
					post.doRequest(new ResponseListener() {
						
						@Override
						public void onSuccess(String response) {
							loaddialog.dismiss();
							Success suc = BeanUtils.json2Bean(response, Success.class);
							// Only a header state of "0000" counts as success; a response that
							// parses to null just closes the progress dialog with no message.
							if (suc != null && suc.header.state.equals("0000")) {
								// Expects an EMSHistory.Result stored globally under
								// "commentExpress"; it is marked evaluated by changing that shared
								// object in place, and then the key is removed.
								NewDataToast.makeSuccessText(EMSCommentActivity.this, "评价成功").show();
								((EMSHistory.Result) GlobalValueUtils.getInstance().getObj("commentExpress")).isEvaluation = "1";
								GlobalValueUtils.getInstance().removeRef("commentExpress");
								finish();
								
							} else if (suc != null) {
								NewDataToast.makeErrorText(EMSCommentActivity.this, suc.header.msg).show();
							}
						}
						
						@Override
						public void onFailure() {
							loaddialog.dismiss();
							NewDataToast.makeErrorText(EMSCommentActivity.this, "网络错误").show();
						}
					});

				}
				
			}
		});

	}

	// 显示选择了拍照还是相册的弹出层
	private void showPopoPhone() {
		// The custom pop_pone layout is set on the window after show(), once the window exists,
		// and it replaces the alert's own content.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
		window.setContentView(view);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog window work with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button pic_btn_xc = (Button) window.findViewById(R.id.pic_btn_xc);
		Button pic_btn_pz = (Button) window.findViewById(R.id.pic_btn_pz);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
		chooseOK_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		pic_btn_pz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size photo to filePath, so the result Intent may
				// carry no data and the file is read instead.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(filePath)));
				startActivityForResult(intent, CAPTURE_CODE);
			}
		});
		pic_btn_xc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, IMAGE_CODE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 所有的onActivityResult的以什么Requst发起的，最后都是走到这个方法里来的
		if (resultCode != RESULT_CANCELED) {
			// The gallery branch needs both request code 0 and a data Intent; every other
			// non-cancelled result, including a camera result with null data, is read from
			// filePath.
			if (requestCode == IMAGE_CODE && data != null) {
				// 从相册进入的该方法，获得照片的path
				String[] proj = { MediaStore.Images.Media.DATA };
				String img_path = null;
				// The picked Uri is resolved to a file path through the MediaStore DATA column; a
				// missing Uri, cursor, column or row leaves img_path null, so no bitmap is made.
				Cursor actualimagecursor = data.getData() == null ? null : this.getContentResolver().query(
						data.getData(), proj, null, null, null);
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
						img_path = actualimagecursor
								.getString(actual_image_column_index);
					}
					actualimagecursor.close();
				}
				baoxiuBitmap = null;
				if (!StringUtils.isEmpty(img_path)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only outWidth and outHeight without allocating
					// pixels; the second decode uses the chosen inSampleSize.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(img_path, options);
					int scalefactor = 500 / options.outWidth;
					int height = scalefactor * options.outHeight;
					options.inSampleSize = calculateInSampleSize(options, 500,
							height);
					options.inJustDecodeBounds = false;
					baoxiuBitmap = BitmapFactory.decodeFile(img_path, options);
					// The rotation angle is read from the image file itself, and the bitmap is
					// turned only when that angle is non-zero.
					int degress = BitmapUtils.readPictureDegree(img_path);
					if (degress != 0) {
						baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap,
								degress);
					}
				}

			} else {
				// 照相出来以后会走到这个方法里 把filePath里存下的照片压缩
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(),
						options);
				int scalefactor = 500 / options.outWidth;
				int height = scalefactor * options.outHeight;
				options.inSampleSize = calculateInSampleSize(options, 500,
						height);
				options.inJustDecodeBounds = false;
				baoxiuBitmap = BitmapFactory.decodeFile(new File(filePath)
						.getAbsolutePath(), options);
				int degress = BitmapUtils.readPictureDegree(filePath);
				if (degress != 0) {
					baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap,
							degress);
				}
			}
			
			if (baoxiuBitmap != null) {
				// The current time in milliseconds names each saved photo; imgfile is then pointed
				// at that name inside the loader's cache directory, so both must use the same
				// imgName.
				String imgName = System.currentTimeMillis() + ".jpg";
				ZImgLoaders.with(this).writeImgToSDCard(
						imgName, baoxiuBitmap, false, 30);
				imgfile = new File(ZImgLoaders.with(this).getImgCacheDir()
						+ imgName);
				show_img.setImageBitmap(baoxiuBitmap);
				add_img.setImageResource(R.drawable.pic_jian);
				isAddimg = false;
			}
		}
	}
	
	/**
	 * Returns 1 when the image already fits within reqWidth by reqHeight, otherwise the smaller of
	 * the rounded height and width ratios. Example: a 2000x1000 image with a 500x400 target gives
	 * widthRatio 4 and heightRatio round(2.5)=3, so 3 is returned. BitmapFactory rounds that down
	 * to the power of two 2 and decodes about 1000x500.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			if(heightRatio<widthRatio){
				inSampleSize = heightRatio;
			}else{
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}
}
