// Stand-in for the Tencent XG push SDK's CacheManager: the registration the device holds.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

public class CacheManager {

	/** The device token while registered, else null. */
	public static String getRegisterInfo(Context context) {
		return XGPushManager.isRegistered() ? XGPushManager.getToken() : null;
	}
}
