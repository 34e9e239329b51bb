// Stand-in for the Tencent XG push SDK's XGPushManager: registration, account and tags are kept here
// (readable by tests); each operation is reported to the app's receiver by a FEEDBACK broadcast.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
	private static boolean registered;
	private static String account;
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void registerPush(Context context) {
		registerPush(context, null, null);
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		registered = true;
		XGPushManager.account = account;
		feedback(context, "register", null);
		// The callback runs at once, inside this call, with a token fixed for the whole JVM; the
		// real SDK answers only after registering with its server.
		if (callback != null) {
			callback.onSuccess(TOKEN, 0);
		}
	}

	public static void unregisterPush(Context context) {
		registered = false;
		account = null;
		feedback(context, "unregister", null);
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
		feedback(context, "setTag", tag);
	}

	private static void feedback(Context context, String op, String tag) {
		if (XGPushConfig.debug) {
			Log.d("XGPush", op + " account=" + account + " tag=" + tag);
		}
		context.sendBroadcast(new Intent(XGPushBaseReceiver.FEEDBACK).setPackage(context.getPackageName())
				.putExtra("op", op).putExtra("errCode", 0).putExtra("tag", tag));
	}

	public static String getToken() {
		return TOKEN;
	}

	public static boolean isRegistered() {
		return registered;
	}

	public static String getAccount() {
		return account;
	}

	public static Set<String> getTags() {
		return tags;
	}
}
