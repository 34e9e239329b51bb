package com.lanrilor.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Entry to the image loader: with(context).prepare()...load(url).into(view).start().
 */
public class ZImgLoaders {

	private final ZLoaderCore core;

	private ZImgLoaders(ZLoaderCore core) {
		this.core = core;
	}

	/**
	 * Each call is cheap: it returns the shared core for the application context.
	 */
	public static ZImgLoaders with(Context context) {
		return new ZImgLoaders(ZLoaderCore.get(context));
	}

	public Request prepare() {
		return new Request(core);
	}

	/**
	 * The image folder, ending with the separator.
	 */
	public String getImgCacheDir() {
		return core.imgSavePath;
	}

	/**
	 * Writes bitmap as JPEG of the given quality to getImgCacheDir() + fileName; recycle frees
	 * the bitmap afterwards.
	 */
	public void writeImgToSDCard(String fileName, Bitmap bitmap, boolean recycle, int quality) {
		try {
			// quality is the JPEG quality, 0 to 100. fileName is appended straight after the
			// folder path.
			FileOutputStream out = new FileOutputStream(core.imgSavePath + fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			Log.e("ZImgLoaders", "not written: " + fileName, e);
		}
		// Recycling happens even when writing failed. The caller must not use the bitmap after
		// passing recycle true.
		if (recycle) {
			bitmap.recycle();
		}
	}

	/**
	 * One load: the source, the target view and how to show it.
	 */
	public static class Request {

		final ZLoaderCore core;

		/**
		 * 0 means none. A placeholder of 0 clears the view, and an error image of 0 leaves the
		 * placeholder.
		 */
		int placeHoldImg;

		int errorLoadImg;

		boolean attachBg;

		/**
		 * 0 or less: sampled to the screen width and not scaled.
		 */
		int reSizeWidth;

		String url;

		File file;

		ImageView view;

		Request(ZLoaderCore core) {
			this.core = core;
		}

		/**
		 * Shown while loading.
		 */
		public Request placeHoldImg(int resId) {
			placeHoldImg = resId;
			return this;
		}

		/**
		 * Shown when the image cannot be loaded.
		 */
		public Request errorLoadImg(int resId) {
			errorLoadImg = resId;
			return this;
		}

		/**
		 * Puts the image on the view's background instead of its source.
		 */
		public Request attachBg(boolean attachBg) {
			this.attachBg = attachBg;
			return this;
		}

		/**
		 * Scales the image to this width in pixels.
		 */
		public Request reSizeWidth(int width) {
			reSizeWidth = width;
			return this;
		}

		/**
		 * When both a url and a file are set, the url is used.
		 */
		public Request load(String url) {
			this.url = url;
			return this;
		}

		public Request load(File file) {
			this.file = file;
			return this;
		}

		public Request into(ImageView view) {
			this.view = view;
			return this;
		}

		/**
		 * Call on the UI thread, because the view is set straight away.
		 */
		public void start() {
			core.load(this);
		}
	}
}
