/*
 * Checks for an update in two background steps. checkVersion fetches the newest version info off
 * the main thread and, back on it, compares its versionCode with the installed package's. A newer
 * one opens a dialog whose update button calls download, which saves the package to the cache
 * folder and then opens the system installer on it. Each with() call makes a fresh manager holding
 * only the context.
 */
package com.lanrilor.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lanrilor.bean.VersionInfo;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.DeviceInfoUtils;

import java.io.File;

/**
 * Asks the server for the newest version and offers to download and install it when it is newer
 * than the running one.
 */
public class VersionManager {

	private final Context context;

	private VersionManager(Context context) {
		this.context = context;
	}

	public static VersionManager with(Context context) {
		return new VersionManager(context);
	}

	/**
	 * With tellResult the user is also told when there is no newer version or the check failed.
	 */
	public void checkVersion(final String url, final boolean tellResult) {
		new AsyncExecutor() {
			@Override
			public Message doBackgroundTask() {
				Message msg = new Message();
				try {
					// On failure obj stays null, so the foreground step offers nothing.
					msg.obj = new VersionService().getNewVersionInfo(url);
					msg.what = OK;
				} catch (NetConnectErrorException e) {
					msg.what = FAIL;
					if (tellResult) {
						// Only a check with tellResult shows the network error; a quiet check
						// fails silently.
						e.showErrorToast();
					}
				}
				return msg;
			}

			@Override
			public void doForegroundTask(Message msg) {
				VersionInfo info = (VersionInfo) msg.obj;
				// Only a strictly larger code counts: server 12 against installed 12 gives no
				// offer.
				if (info != null && info.versionCode > currentVersionCode()) {
					offer(info);
				} else if (tellResult && msg.what == OK) {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private int currentVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is expected to be found, so the checked exception is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	private void offer(final VersionInfo info) {
		DialogBuildUtils.with().createHintDialog(context).setTitle("发现新版本 " + info.versionName)
				.setMessage(info.description).setLeftButton("立即更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						download(info);
					}
				}).setRigthButton("以后再说", null).create().show();
	}

	/**
	 * Downloads the package, then opens the installer on it.
	 */
	private void download(final VersionInfo info) {
		Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		// The fixed name makes each download overwrite the previous package.
		final File apk = new File(DeviceInfoUtils.getCacheDir(context), "update.apk");
		new AsyncExecutor() {
			@Override
			public Message doBackgroundTask() {
				Message msg = new Message();
				try {
					HttpUtils.download(info.downloadUrl, apk);
					msg.what = OK;
				} catch (NetConnectErrorException e) {
					msg.what = FAIL;
				}
				return msg;
			}

			@Override
			public void doForegroundTask(Message msg) {
				if (msg.what == OK) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Lets a non-activity context start the installer.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
