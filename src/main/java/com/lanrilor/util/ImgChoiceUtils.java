/*
 * Runs a photo-choice flow in two calls that share this singleton's state. doChoiceImg offers
 * camera, gallery or cancel and starts the chosen activity, and the host activity passes its
 * result to onActivityResult, which turns it into absolute paths for the listener. The listener,
 * count and camera file persist between the calls, so set the listener first; starting a second
 * flow before the first returns replaces them.
 */
package com.lanrilor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lanrilor.img.ZImgLoaders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user take a photo or pick pictures from the gallery and hands their file paths to the
 * listener. The result comes back through ZDevActivity.onActivityResult.
 */
public class ImgChoiceUtils {

	/**
	 * Codes that let onActivityResult ignore results of the activity's other requests.
	 */
	private static final int REQUEST_CAMERA = 7301;

	private static final int REQUEST_PICK = 7302;

	private static final ImgChoiceUtils INSTANCE = new ImgChoiceUtils();

	/**
	 * Above 1, the gallery is asked for multiple selection, and clip items past this limit are
	 * dropped.
	 */
	private int count = 1;

	private ImgChoiceListener listener;

	/**
	 * Where the camera was told to write; its path is the result of a camera request.
	 */
	private File cameraFile;

	public static ImgChoiceUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * How many pictures the gallery may hand back.
	 */
	public ImgChoiceUtils setImgChoiceCount(int count) {
		this.count = count;
		return this;
	}

	public ImgChoiceUtils setImgChoiceListener(ImgChoiceListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Asks camera or gallery; backing out calls the listener's cancel().
	 */
	public void doChoiceImg(final Activity activity, View anchor) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择", "取消" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The name is the current time in milliseconds plus .jpg, appended
							// straight to the cache folder string.
							cameraFile = new File(ZImgLoaders.with(activity).getImgCacheDir()
									+ System.currentTimeMillis() + ".jpg");
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
							activity.startActivityForResult(intent, REQUEST_CAMERA);
						} else if (which == 1) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
							activity.startActivityForResult(intent, REQUEST_PICK);
						} else {
							listener.cancel();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.cancel();
					}
				}).show();
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICK) {
			return;
		}
		// A non-OK result, such as backing out of the camera or gallery, reports cancel with no
		// paths.
		if (resultCode != Activity.RESULT_OK) {
			listener.cancel();
			return;
		}
		List<String> imgs = new ArrayList<String>();
		if (requestCode == REQUEST_CAMERA) {
			imgs.add(cameraFile.getAbsolutePath());
		} else if (data.getClipData() != null) {
			ClipData clip = data.getClipData();
			// Clip data carries a multiple selection; for example, 5 picked with count 3 keeps the
			// first 3.
			for (int i = 0; i < clip.getItemCount() && i < count; i++) {
				imgs.add(path(activity, clip.getItemAt(i).getUri()));
			}
		} else {
			imgs.add(path(activity, data.getData()));
		}
		listener.imgChoiced(imgs);
	}

	/**
	 * The file path of a gallery picture.
	 */
	private static String path(Activity activity, Uri uri) {
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			// Without a cursor, the uri's own path part is returned.
			return uri.getPath();
		}
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

	public interface ImgChoiceListener {

		void imgChoiced(List<String> imgs);

		void cancel();
	}
}
