/*
 * Lets the user rate and comment on a complaint whose id comes in the "repairWorkId" extra,
 * optionally with one photo from the camera or gallery, and posts it. initData picks a temp path
 * for camera output, and showPopoPhone offers camera or gallery. onActivityResult decodes the
 * chosen image with downsampling, rotates it by the degree BitmapUtils reports, writes a copy into
 * the image loader's cache and keeps that file in tmpFile. isAddimg switches add_img between
 * opening the chooser and clearing the photo. The submit handler checks title and content and
 * sends tmpFile as "file" when it is set.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.lanrilor.util.StringUtils;

import java.io.File;

/**
 * 
 * 投诉评价，提交评价
 * 
 */
public class ComplaintCommentActivity extends ZDevActivity {
	/**
	 * Camera requests use 1 and gallery requests use IMAGE_CODE (0). onActivityResult treats any
	 * result that is not a gallery result with data as a camera result.
	 */
	protected static final int CAPTURE_CODE = 1;
	@BindID(id = R.id.rb_service_zl)
	private RatingBar rb_service_zl;
	@BindID(id = R.id.add_img)
	private ImageButton add_img;
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;
	@BindID(id = R.id.userRecontent)
	private EditText userRecontent;
	@BindID(id = R.id.replyTitle)
	private EditText replyTitle;
	@BindID(id = R.id.show_img)
	private ImageView show_img;

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	private Dialog dialog;
	private Dialog loaddialog;
	private int IMAGE_CODE = 0;
	/**
	 * Camera output path; the capture intent writes here, and onActivityResult decodes from here.
	 */
	private String filePath;
	/**
	 * Null means no photo is attached, so submit leaves out the "file" field.
	 */
	private File tmpFile = null;
	private String suitWorkId;
	private Bitmap baoxiuBitmap;
	/**
	 * True while add_img should open the chooser; set false once a photo is shown, so the next tap
	 * clears it instead.
	 */
	private boolean isAddimg = true;

	@Override
	public int initLayoutView() {
		return R.layout.activity_comment;
	}

	@Override
	public void initData() {
		loaddialog = DialogBuildUtils.with()
				.createProgressDialog(ComplaintCommentActivity.this).setMessage("正在提交...").create();
		Intent intent = getIntent();
		suitWorkId = intent.getStringExtra("repairWorkId");
		head_title.setText("评价");
		// getExternalCacheDir can return null when external storage is unavailable; the catch
		// falls back to the internal cache directory.
		if (DeviceInfoUtils.ExistSDCard()) {
			try{
				filePath = getExternalCacheDir().getAbsolutePath()
						+ "temp";
			}catch(Exception e){
				filePath = getCacheDir().getAbsolutePath()
						+ "temp";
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
				if(isAddimg){
					showPopoPhone();
				}else{
					// Clearing only resets tmpFile and the two images; the decoded bitmap field
					// keeps its last value until the next result.
					tmpFile = null;
					add_img.setImageResource(R.drawable.pic_add);
					show_img.setImageResource(R.drawable.my_bg);
					isAddimg = true;
				}
				
			}
		});
		commit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = replyTitle.getText().toString();
				if (StringUtils.isEmpty(s)) {
					NewDataToast.makeText(ComplaintCommentActivity.this, "请填写评价的标题").show();
					return;
				}
				s = userRecontent.getText().toString();
				if (StringUtils.isEmpty(s)) {
					NewDataToast.makeText(ComplaintCommentActivity.this, "请填写评价内容").show();
					return;
				}
				loaddialog.show();
				ZHttpPostRequest post = ZRequestCreator.creatorPost(ComplaintCommentActivity.this, "http://203.0.113.10/qujing_api/suit/modiSuitWorkOver.htm");
				post.setPostValue("accessId","YOUR_ACCESS_ID");
				post.setPostValue("suitWorkId",suitWorkId);
				post.setPostValue("userRecontent",userRecontent.getText().toString());
				post.setPostValue("replyTitle",replyTitle.getText().toString());
				// Like the form rating, the score is truncated, so 4.5 stars posts "4".
				post.setPostValue("score",(int) rb_service_zl.getRating() + "");
				post.setSign("YOUR_SIGN_KEY");
				if(tmpFile != null){
					post.setPostValue("file",tmpFile);
				}
				
				post.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String response) {
						loaddialog.dismiss();
						Success success = BeanUtils.json2Bean(response,Success.class);
						if (success != null
								&& success.header.state.equals("0000")) {
							NewDataToast.makeSuccessText(ComplaintCommentActivity.this, "评价成功").show();
							finish();
						} else if (success != null) {
							NewDataToast.makeSuccessText(ComplaintCommentActivity.this,success.header.msg).show();
						}
					}
					
					@Override
					public void onFailure() {
						loaddialog.dismiss();
					}
				});
			}
		});
	}

	private void showPopoPhone() {
		// A new AlertDialog is built on each call and stored in dialog, which the three button
		// handlers dismiss; chooseOK_btn only closes it.
		dialog = new AlertDialog.Builder(ComplaintCommentActivity.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
		window.setContentView(view);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		// 允许弹窗与输入法交互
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
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to filePath through a file Uri instead of
				// returning it in the result intent, which is why the camera branch reads that
				// path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
				startActivityForResult(intent, CAPTURE_CODE);
			}
		});
		pic_btn_xc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, IMAGE_CODE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String img_path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Any result except cancel is handled, and a non-cancel result is never ignored by request
		// code.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == IMAGE_CODE && data != null) {
				// The gallery Uri is resolved to a file path through the DATA column; if there is
				// no Uri, cursor, column or row, img_path stays null and no bitmap is produced.
				Cursor actualimagecursor = data.getData() == null ? null : this.getContentResolver().query(data.getData(), proj, null,null, null);
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
						img_path = actualimagecursor.getString(actual_image_column_index);
					}
					actualimagecursor.close();
				}
				baoxiuBitmap = null;
				if (!StringUtils.isEmpty(img_path)) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without loading pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(img_path, opts);
					// For a 250×400 image, be is 2 and height is 800, so calculateInSampleSize
					// returns 1 and the image decodes at full size.
					int be = 500 / opts.outWidth;
					int height = be * opts.outHeight;
					opts.inSampleSize = calculateInSampleSize(opts, 500, height);
					opts.inJustDecodeBounds = false;
					baoxiuBitmap = BitmapFactory.decodeFile(img_path, opts);
					int degress = BitmapUtils.readPictureDegree(img_path);
					if (degress != 0) {
						baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
					}
				}
			}else{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), opts);
				int be = 500 / opts.outWidth;
				int height = be * opts.outHeight;
				opts.inSampleSize = calculateInSampleSize(opts, 500, height);
				opts.inJustDecodeBounds = false;
				baoxiuBitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), opts);
				int degress = BitmapUtils.readPictureDegree(filePath);
				if (degress != 0) {
					baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
				}
			}

			// The bitmap is written under a millisecond-timestamp name into the loader's image
			// cache, and tmpFile points to that file so that the compressed copy, not the
			// original, is uploaded.
			if (baoxiuBitmap != null) {
				// 压缩存储到本地
				String imgName = System.currentTimeMillis() + ".jpg";
				ZImgLoaders.with(ComplaintCommentActivity.this).writeImgToSDCard(imgName, baoxiuBitmap, false,30);
				tmpFile = new File(ZImgLoaders.with(ComplaintCommentActivity.this).getImgCacheDir() + imgName);
				show_img.setImageBitmap(baoxiuBitmap);
				add_img.setImageResource(R.drawable.pic_jian);
				isAddimg = false;
			}
		}
	}

	/**
	 * Returns 1 unless the source exceeds the target in either dimension. Otherwise both ratios
	 * are rounded and the smaller is used, e.g. a 1200×800 source against 500×400 gives a height
	 * ratio of 2 and a width ratio of round(2.4)=2, so 2.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight) {
		// 源图片的高度和宽度
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
