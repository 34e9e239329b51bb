package com.lanrilor.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.DeviceInfoUtils;
import com.lanrilor.util.MD5Utils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images on worker threads through a memory cache and a disk folder (imgSavePath) that
 * holds the downloaded files.
 */
public class ZLoaderCore {

	private static ZLoaderCore instance;

	/**
	 * The image folder, ending with the separator.
	 */
	public final String imgSavePath;

	private final Context context;

	/**
	 * The limit is an eighth of the heap in bytes, counted per bitmap. A 64 MB heap gives 8 MB.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * The key each view waits for, so a reused view only shows its latest image.
	 */
	private final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();

	private ZLoaderCore(Context context) {
		this.context = context;
		File dir = new File(DeviceInfoUtils.getCacheDir(context), "images");
		dir.mkdirs();
		imgSavePath = dir.getAbsolutePath() + File.separator;
	}

	public static synchronized ZLoaderCore get(Context context) {
		// Replaced only when called with a different application context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ZLoaderCore(context.getApplicationContext());
		}
		return instance;
	}

	void load(final ZImgLoaders.Request request) {
		final Object source = request.url != null ? request.url : request.file;
		// The width is part of the key, so "url#200" and "url#400" are cached apart.
		final String key = source + "#" + request.reSizeWidth;
		// Recorded first, so an older load still running for this view is dropped when it
		// finishes.
		waiting.put(request.view, key);
		Bitmap cached = memory.get(key);
		if (cached != null) {
			show(request, cached, 0);
			return;
		}
		// The placeholder goes up before the source check. With no source and no error image, the
		// placeholder stays.
		show(request, null, request.placeHoldImg);
		if (source == null) {
			showError(request);
			return;
		}
		new AsyncExecutor() {
			@Override
			public Message doBackgroundTask() {
				Message msg = new Message();
				msg.obj = decode(request);
				return msg;
			}

			@Override
			public void doForegroundTask(Message msg) {
				// The view now waits for another image. This result is neither shown nor cached.
				if (!key.equals(waiting.get(request.view))) {
					return;
				}
				waiting.remove(request.view);
				if (msg.obj == null) {
					showError(request);
				} else {
					memory.put(key, (Bitmap) msg.obj);
					show(request, (Bitmap) msg.obj, 0);
				}
			}
		}.execute();
	}

	/**
	 * Decodes the file, or the download of the url kept in imgSavePath, sampled down to the
	 * wanted width (the screen width when none is set); null when it cannot be had.
	 */
	private Bitmap decode(ZImgLoaders.Request request) {
		File file = request.file;
		if (file == null) {
			// Downloads are named by the MD5 of the url, and an existing file is used without
			// fetching.
			file = new File(imgSavePath + MD5Utils.getMd5(request.url));
			if (!file.exists()) {
				try {
					HttpUtils.download(request.url, file);
				} catch (NetConnectErrorException e) {
					return null;
				}
			}
		}
		int width = request.reSizeWidth > 0 ? request.reSizeWidth
				: context.getResources().getDisplayMetrics().widthPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// Integer ratio. A 1080-wide image wanted at 400 gives 2, which decodes 540 wide. A file
		// that cannot be read gives outWidth -1 and so 1.
		options.inSampleSize = Math.max(1, options.outWidth / width);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null && request.reSizeWidth > 0) {
			// Keeps the aspect ratio: 540x360 scaled to width 400 becomes 400x266.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
		}
		return bitmap;
	}

	private void showError(ZImgLoaders.Request request) {
		if (request.errorLoadImg != 0) {
			show(request, null, request.errorLoadImg);
		}
	}

	/**
	 * Shows bitmap, or when it is null the resource resId (0 clears).
	 */
	private void show(ZImgLoaders.Request request, Bitmap bitmap, int resId) {
		ImageView view = request.view;
		if (request.attachBg) {
			if (bitmap != null) {
				view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
			} else {
				view.setBackgroundResource(resId);
			}
		} else if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resId);
		}
	}
}
