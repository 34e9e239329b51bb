/*
 * Runs a form screen that creates an activity by posting its title, dates, capacity, contact,
 * details, address and one photo to a server. The three date fields open a calendar dialog that
 * writes the picked day back into whichever field was tapped. The photo comes either from the
 * camera, which writes to the temporary path set up in initData, or from the gallery.
 * onActivityResult decodes that image at reduced size, rotates it upright, saves a copy and sets
 * imgfile. The commit button refuses to post until imgfile is set, so a photo must have been
 * picked or taken first.
 */
package com.belvirix.dlife.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Success;
import com.belvirix.wisdomqujing.R;
import com.squareup.timessquare.CalendarPickerView;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EstablishActivity extends ZDevActivity{

	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_return)
	private Button head_return;
	
	@BindID(id=R.id.activityName)
	private EditText activityName;
	@BindID(id=R.id.time_tv)
	private EditText time_tv;
	
	@BindID(id=R.id.start_time)
	private EditText start_time;
	@BindID(id=R.id.end_time)
	private EditText end_time;
	@BindID(id=R.id.totalCount)
	private EditText totalCount;
	@BindID(id=R.id.contacts)
	private EditText contacts;
	@BindID(id=R.id.content)
	private EditText content;
	@BindID(id=R.id.add_img)
	private ImageButton add_img;
	@BindID(id=R.id.address)
	private EditText address;
	/**
	 * Request code for the gallery pick; onActivityResult treats any other request code, including
	 * CAPTURE_CODE, as a camera result read from filePath.
	 */
	private int IMAGE_CODE = 0;
	
	protected static final int CAPTURE_CODE = 1;
	
	/**
	 * Last decoded image, already downsampled and rotated; it is both shown in show_img and saved
	 * to the file that is uploaded.
	 */
	private Bitmap baoxiuBitmap;
	/**
	 * Destination the camera intent writes to, and the file the camera branch of onActivityResult
	 * decodes; it is set in initData.
	 */
	private String filePath;
	/**
	 * Stays null until an image has been decoded and written to the image cache; the commit check
	 * depends on that.
	 */
	private File imgfile = null;
	@BindID(id=R.id.show_img)
	private ImageView show_img;
	
	@BindID(id=R.id.commit_btn)
	private Button commit_btn;
	private Dialog dialog;
	
	private Dialog loaddialog;
	
	/**
	 * The calendar view and its dialog are rebuilt on every call to showTilePicker, so these
	 * fields hold only the most recently opened picker.
	 */
	private CalendarPickerView dialogView;
	
	private Dialog theDialog;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_establish;
	}

	@Override
	public void initData() {
		head_title.setText("创建活动");
		loaddialog=DialogBuildUtils.with().createProgressDialog(this).setMessage("正在创建...").create();
		if (DeviceInfoUtils.ExistSDCard()) {
			try {
				// No separator is added, so the name is the external cache directory's path with
				// "temp" appended, not a file inside that directory.
				filePath = getExternalCacheDir().getAbsolutePath() + "temp";
			} catch (Exception e) {
				filePath = getCacheDir().getAbsolutePath() + "temp";
			}
		}else{
			filePath = getCacheDir().getAbsolutePath() + "temp";
		}
	}

	@Override
	public void initViewListener() {
		// All three date fields share one picker; passing the tapped field lets the confirm button
		// write into it.
		time_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTilePicker(time_tv);
			}
		});
		start_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTilePicker(start_time);
			}
		});
		end_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTilePicker(end_time);
			}
		});
		
		
		
		head_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and only the first empty field is reported; address and
				// contacts are not checked and are sent even when empty.
				if (StringUtils.isEmpty(activityName.getText().toString())) {
					NewDataToast.makeText(EstablishActivity.this, "请填写活动标题")
							.show();
				}else if (StringUtils.isEmpty(time_tv.getText().toString())) {
					NewDataToast.makeText(EstablishActivity.this, "请填写活动报名截止日期").show();
				}else if (StringUtils.isEmpty(start_time.getText().toString())) {
					NewDataToast.makeText(EstablishActivity.this, "请填写活动开始时间").show();
				}else if (StringUtils.isEmpty(end_time.getText().toString())) {
					NewDataToast.makeText(EstablishActivity.this, "请填写活动结束时间").show();
				}else if (StringUtils.isEmpty(totalCount.getText().toString())) {
					NewDataToast.makeText(EstablishActivity.this, "请填写活动人数上限")
							.show();
				}else if (StringUtils.isEmpty(content.getText().toString())) {
					NewDataToast.makeText(EstablishActivity.this, "请填写活动详情")
							.show();
				}else if (imgfile==null) {
					NewDataToast.makeText(EstablishActivity.this, "请添加照片")
							.show();
				}else {
					loaddialog.show();
					
					// user and userHouse must already be filled, since their mobile number, user
					// id and cell id go into the request.
					AppContext appContext = (AppContext) AppContext.getInstance();
					ZHttpPostRequest request=ZRequestCreator.creatorPost(EstablishActivity.this, 
							"http://203.0.113.10/qujing_api/activity/addActivityForApp.htm");
					request.setPostValue("accessId", "YOUR_ACCESS_ID");
					
					request.setPostValue("activityName", activityName.getText().toString());
					request.setPostValue("phone", appContext.user.mobileNo);
					request.setPostValue("starttime", start_time.getText().toString());
					request.setPostValue("endtime", end_time.getText().toString());
					request.setPostValue("content", content.getText().toString());
					request.setPostValue("address", address.getText().toString());
					request.setPostValue("cellId", appContext.userHouse.cellId);
					request.setPostValue("totalCount", totalCount.getText().toString());
					request.setPostValue("contactMan", contacts.getText().toString());
					request.setPostValue("cutoffTime", time_tv.getText().toString());
					request.setPostValue("regUserId", appContext.user.regUserId);
					
					request.setSign("YOUR_SIGN_KEY");
					if (imgfile != null) {
						request.setPostValue("file", imgfile);
					}
					request.doRequest(new ResponseListener() {
						@Override
						public void onSuccess(String response) {
							loaddialog.dismiss();
							Success success=BeanUtils.json2Bean(response, Success.class);
							// If the response cannot be parsed or its state is not "0000", the
							// progress dialog closes and the form stays open with no message.
							if (success != null) {
								if (success.header.state.equals("0000")) {
									NewDataToast.makeSuccessText(
											EstablishActivity.this, "发布成功").show();
									finish();	
								}
							}
						}

						@Override
						public void onFailure() {
							// The form keeps its contents on failure, so pressing commit again
							// resends the same values.
							loaddialog.dismiss();
							
						}
					});
					
				}
			}
			

		});
		
		add_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopoPhone();
				
				

			}
		});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than a cancel is handled; a gallery result also needs an Intent, while
		// every other request code reads the camera file.
		if (resultCode != RESULT_CANCELED) {
			Options options = null;
			if (requestCode == IMAGE_CODE && null != data) {
				Cursor actualimagecursor = null;
				String[] proj = { MediaStore.Images.Media.DATA };
				String img_path = null;
				// The DATA column of the content URI gives a file path that BitmapFactory can
				// open; with no URI, no row or no such column, img_path stays null and nothing is
				// decoded.
				actualimagecursor = null == data.getData() ? null : getContentResolver().query(data.getData(),
						proj, null, null, null);
				if (null != actualimagecursor) {
					int actual_image_column_index = actualimagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
						img_path = actualimagecursor
								.getString(actual_image_column_index);
					}
					actualimagecursor.close();
				}
				if (!StringUtils.isEmpty(img_path)) {
					// The first pass, with inJustDecodeBounds set, only reads the size; the second
					// pass decodes pixels at the chosen sample size.
					options = new Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(img_path, options);
					// Integer division. For a 250 x 400 image, scalefactor is 2 and height is 800,
					// so calculateInSampleSize sees 400 <= 800 and 250 <= 500 and returns 1.
					int scalefactor = 500 / options.outWidth;

					int height = scalefactor * options.outHeight;

					options.inSampleSize = calculateInSampleSize(options,
							500, height);
					options.inJustDecodeBounds = false;
					baoxiuBitmap = BitmapFactory.decodeFile(img_path,
							options);
					// The stored rotation angle is applied so the bitmap appears upright both in
					// the preview and in the saved file.
					int degress = BitmapUtils.readPictureDegree(img_path);
					if (degress != 0) {
						baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap,
								degress);
					} 
				}
			} else {
				// The camera branch assumes the capture app wrote its full image to filePath, as
				// asked through EXTRA_OUTPUT.
				options = new Options();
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
					baoxiuBitmap = BitmapUtils
							.rotateBitmap(baoxiuBitmap, degress);
				} 
			}
			if (null != baoxiuBitmap) {
				// A millisecond timestamp name keeps each pick from overwriting an earlier saved
				// image; imgfile is built from the same cache directory string and name.
				String imgName = System.currentTimeMillis() + ".jpg";
				ZImgLoaders.with(this).writeImgToSDCard(imgName,
						baoxiuBitmap, false, 30);
				imgfile = new File(ZImgLoaders.with(this).getImgCacheDir()
						+ imgName);
				show_img.setImageBitmap(baoxiuBitmap);
			}
		}
	}

	/**
	 * Returns 1 when the image fits within both bounds, otherwise the smaller of the two rounded
	 * ratios. For 3000 x 1000 with bounds 500 x 500, the ratios are 6 and 2, giving 2, so the
	 * tighter side is not shrunk far below its bound.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}

	/**
	 * The chooser's layout is set on the window after show(), so it replaces the content the
	 * AlertDialog installs when it is shown.
	 */
	private void showPopoPhone() {
		 dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
		window.setContentView(view);
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Clearing this flag lets the window interact with the input method.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button pic_btn_xc = (Button) window.findViewById(R.id.pic_btn_xc);
		Button pic_btn_pz = (Button) window.findViewById(R.id.pic_btn_pz);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);

		chooseOK_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 照片
		pic_btn_pz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The result comes back with CAPTURE_CODE and is decoded from filePath by
				// onActivityResult.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						filePath)));
				startActivityForResult(intent, CAPTURE_CODE);
			}
		});
		// 选择照片
		pic_btn_xc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The picked item's content URI comes back in the result Intent and is resolved to
				// a file path in onActivityResult.
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, IMAGE_CODE);
			}
		});
	}
	
	/**
	 * Offers dates from one year before to one year after now, with today preselected; confirm
	 * writes the chosen day as yyyy-MM-dd into the given field.
	 */
	private void showTilePicker(final EditText editText){
		final Calendar nextYear = Calendar.getInstance();
	    nextYear.add(Calendar.YEAR, 1);
	    
	    final Calendar lastYear = Calendar.getInstance();
	    lastYear.add(Calendar.YEAR, -1);

	    dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog, null, false);
	    dialogView.init(lastYear.getTime(), nextYear.getTime())
	        .withSelectedDate(new Date());
	    // The height is fixed at 580 pixels, while the width wraps its content.
	    LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				580);
	    dialogView.setLayoutParams(params);
	    theDialog =DialogBuildUtils.with().createHintDialog(this)
	    		.setTitle("请选择预约日期:")
				.setContentView(dialogView)
				.setLeftButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
				         editText.setText(sdf.format(new Date(dialogView.getSelectedDate().getTime())));
						
					}
				})
				.setRigthButton("取消", null).create();
	    
	    theDialog.setOnShowListener(new OnShowListener() {
	        @Override
	        public void onShow(DialogInterface dialog) {
	          // The calendar view adjusts its size once the dialog window is shown.
	          dialogView.fixDialogDimens();
	        }
	      });
	    theDialog.show();
	}
	
}
