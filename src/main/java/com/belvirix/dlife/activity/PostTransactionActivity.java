/*
 * Lets the user post a buy-and-sell listing with a title, description, price, contact phone and
 * one photo, then uploads it as a signed multipart request. A photo comes from the gallery or
 * camera through a dialog, lands in onActivityResult, and is scaled, rotated, saved to the image
 * cache and attached to params. The send button checks the text fields and that params exists,
 * signs the text values, and posts them together with the file. The shared handler reads the JSON
 * reply and clears the form on success.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BBKResult;
import com.belvirix.wisdomqujing.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.BitmapUtils;
import com.lanrilor.util.DeviceInfoUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class PostTransactionActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	/**
	 * Request code for the gallery pick; onActivityResult ignores request codes and tells the
	 * sources apart by whether the result carries a data Uri.
	 */
	private int IMAGE_CODE = 0;
	private Bitmap baoxiuBitmap;// 照片
	/**
	 * Camera output target and the file decoded when a result has no data Uri; "temp" is appended
	 * straight onto the directory path with no separator.
	 */
	private String filePath;
	private AlertDialog dialog;
	private Dialog progressDialog;
	@BindID(id = R.id.add_pone)
	private ImageView add_pone;// 照片
	@BindID(id = R.id.post_title)
	private EditText post_title;
	@BindID(id = R.id.post_miaos)
	private EditText post_miaos;
	@BindID(id = R.id.post_pic)
	private EditText post_pic;
	@BindID(id = R.id.post_phone)
	private EditText post_phone;
	private String typeId;
	protected static final int CAPTURE_CODE = 1;
	/**
	 * Stays null until a photo has been attached, so the send button uses it as the "photo chosen"
	 * check; the handler resets it to null after a successful post.
	 */
	private RequestParams params;

	@Override
	public int initLayoutView() {
		return R.layout.activity_posttransaction;
	}

	@Override
	public void initData() {
		// Listing category taken from the launching intent and sent unchanged as typeId in both
		// the signed map and the request.
		typeId = getIntent().getStringExtra("typeId");
		progressDialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在发布...").create();
		progressDialog.setCanceledOnTouchOutside(false);
		head_service.setText("发布");
		head_title.setText("交易买卖");
		AppContext appContext = (AppContext) AppContext.getInstance();
		post_phone.setText(appContext.user.mobileNo);
		if (DeviceInfoUtils.ExistSDCard()) {
			try {
				filePath = getExternalCacheDir().getAbsolutePath() + "temp";
			} catch (Exception e) {
				filePath = getCacheDir().getAbsolutePath() + "temp";
			}
		} else {
			filePath = getCacheDir().getAbsolutePath() + "temp";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG", "requestCode:" + requestCode + "  resultCode:"
				+ resultCode);
		// A gallery pick returns a content Uri in data; a camera capture given EXTRA_OUTPUT
		// normally returns none, so it falls through to decoding filePath.
		if (resultCode != RESULT_CANCELED) {
			String img_path = "";
			if (data != null && data.getData() != null) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = getContentResolver().query(
						data.getData(), proj, null, null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				img_path = actualimagecursor
						.getString(actual_image_column_index);
				actualimagecursor.close();
				if (!StringUtils.isEmpty(img_path)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode only fills outWidth/outHeight, so the sample size can be
					// chosen before any pixels are loaded.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(img_path, options);
					int width = options.outWidth;
					int height = options.outHeight;
					// Integer division: for a 400-pixel-wide image the factor is 1, so nHeight
					// equals the raw height.
					int scalefactor = 500 / width;
					int nHeight = scalefactor * height;
					options.inSampleSize = calculateInSampleSize(options, 500,
							nHeight); // 计算inSampleSize
					options.inJustDecodeBounds = false;
					baoxiuBitmap = BitmapFactory.decodeFile(img_path, options);
					// Undoes the camera orientation stored in the file so the preview and upload
					// appear upright.
					int degress = BitmapUtils.readPictureDegree(img_path);
					if (degress != 0) {
						baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap,
								degress);
					}
				}
			} else if (resultCode != RESULT_CANCELED) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(),
						options);
				int width = options.outWidth;
				int height = options.outHeight;
				int scalefactor = 500 / width;
				int nHeight = scalefactor * height;
				options.inSampleSize = calculateInSampleSize(options, 500,
						nHeight); // 计算inSampleSize
				options.inJustDecodeBounds = false;
				baoxiuBitmap = BitmapFactory.decodeFile(
						new File(filePath).getAbsolutePath(), options);
				int degress = BitmapUtils.readPictureDegree(filePath);
				if (degress != 0) {
					baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap,
							degress);
				}
			}
			// Only a decoded bitmap is saved under a timestamped name and shown; the file is then
			// found again through the image cache directory.
			if (baoxiuBitmap != null) {
				String imgName = System.currentTimeMillis() + ".jpg";
				// 写入sd卡中
				ZImgLoaders.with(this).writeImgToSDCard(imgName, baoxiuBitmap,
						false, 30);
				add_pone.setImageBitmap(baoxiuBitmap);
				File file = new File(
						ZImgLoaders.with(this).getImgCacheDir() + imgName);
				// A new RequestParams replaces any earlier photo, so only the latest pick is
				// uploaded.
				params = new RequestParams();
				try {
					if (file.exists()) {
						Log.i("TAG", "到了");
					
						params.put("file", file);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the downsampling factor for decodeFile: 1 when the image already fits, otherwise the
	 * smaller of the rounded height and width ratios. Example: 1000x2000 against 500x1000 gives
	 * ratios 2 and 2, so 2.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height andwidth
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Choose the smallest oneas inSampleSize value, this will guarantee a final
			// image withboth dimensions larger than or equal to the requested.
			inSampleSize=heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Builds the photo-source dialog; each button dismisses it first, and the camera or gallery
	 * result comes back through onActivityResult.
	 */
	private void showPopoPhone() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
		window.setContentView(view);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
		pic_btn_pz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to filePath, which the no-data branch of
				// onActivityResult then reads.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(filePath)));
				startActivityForResult(intent, CAPTURE_CODE);
			}
		});

		pic_btn_xc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, IMAGE_CODE);
			}
		});
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order (title, description, phone, price, photo) and only
				// the first missing item is reported.
				if (StringUtils.isEmpty(post_title.getText().toString())) {
					NewDataToast.makeText(PostTransactionActivity.this, "请填写标题")
							.show();
				} else if (StringUtils
						.isEmpty(post_miaos.getText().toString())) {
					NewDataToast.makeText(PostTransactionActivity.this, "请填写物品描述")
							.show();
				} else if (StringUtils
						.isEmpty(post_phone.getText().toString())) {
					NewDataToast.makeText(PostTransactionActivity.this, "请填写联系电话")
							.show();
				} else if (StringUtils.isEmpty(post_pic.getText().toString())) {
					NewDataToast.makeText(PostTransactionActivity.this, "请填写价格")
							.show();
				} else if (params == null) {
					NewDataToast.makeText(PostTransactionActivity.this, "请选择照片")
							.show();
				} else {
					// The progress dialog stays up until one of the handler callbacks dismisses
					// it.
					progressDialog.show();
					AsyncHttpClient client = new AsyncHttpClient();
					AppContext app = (AppContext) AppContext.getInstance();
					// The signature is computed over these text fields only; the file and the sign
					// value itself are not part of it.
					Map<String, String> parameterMap = new HashMap<String, String>();
					parameterMap.put("accessId", "YOUR_ACCESS_ID");
					parameterMap.put("title", post_title.getText().toString());
					parameterMap
							.put("content", post_miaos.getText().toString());
					parameterMap.put("phone", post_phone.getText().toString());
					parameterMap.put("price", post_pic.getText().toString());
					parameterMap.put("userId", app.user.regUserId);
					parameterMap.put("typeId", typeId);
					String sign = MD5Utils.getMd5("YOUR_SIGN_KEY", parameterMap);// 签名
					String requestPath = "http://203.0.113.10/qujing_api/business/addBusinessInfoForApp.htm";
					// The same values are added to the photo's params so the server can check them
					// against the sign.
					params.put("accessId", "YOUR_ACCESS_ID");
					params.put("title", post_title.getText().toString());
					params.put("content", post_miaos.getText().toString());
					params.put("phone", post_phone.getText().toString());
					params.put("price", post_pic.getText().toString());
					params.put("userId", app.user.regUserId);
					params.put("typeId", typeId);
					params.put("sign", sign);
					client.post(requestPath, params, handler);
				}
			}
		});
		add_pone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopoPhone();
			}
		});
	}

	/**
	 * Single response handler shared by every post; it runs on the UI thread through
	 * AsyncHttpClient, so it can touch the views directly.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		private BBKResult status;

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			progressDialog.dismiss();
			String result = new String(responseBody);
			Log.i("TAG", result);
			status = null;
			// Non-JSON or empty bodies leave status null, which falls into the generic failure
			// message below.
			if (StringUtils.isNoEmptyAndIsJson(result)) {
				status = BeanUtils
						.json2Bean(result, BBKResult.class);
			}
			// State "0000" counts as success; the phone field is kept for the next post, while
			// clearing params forces a new photo.
			if (status != null && status.header.state.equals("0000")) {
				NewDataToast.makeSuccessText(PostTransactionActivity.this,
						"发布成功").show();
				post_title.setText("");
				post_miaos.setText("");
				post_pic.setText("");
				add_pone.setImageDrawable(getResources().getDrawable(
						R.drawable.camera));
				params = null;
			} else {
				// Shows the server's own message when the reply parsed, otherwise a generic
				// failure text.
				NewDataToast.makeText(PostTransactionActivity.this,
						status != null ? status.header.msg : "请求失败").show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Network or HTTP errors only close the progress dialog and show an error; the form
			// and params are kept so the user can send again.
			progressDialog.dismiss();
			NewDataToast.makeErrorText(PostTransactionActivity.this, "请求失败")
					.show();
		}
	};
}
