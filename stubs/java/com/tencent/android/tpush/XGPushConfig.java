// Stand-in for the Tencent XG push SDK's XGPushConfig: debug makes XGPushManager log its operations.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static boolean debug;

	public static void enableDebug(Context context, boolean enabled) {
		debug = enabled;
	}
}
