package com.lanrilor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DeviceInfoUtils {

	/**
	 * True when external storage is mounted.
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's cache folder on the SD card, or the internal one without a card.
	 */
	public static File getCacheDir(Context context) {
		File dir = ExistSDCard() ? context.getExternalCacheDir() : null;
		// getExternalCacheDir can return null even when storage reports mounted, so a null result
		// also falls back to the internal cache.
		return dir != null ? dir : context.getCacheDir();
	}
}
