/*
 * Handles the broadcast by writing one info-level log line and nothing else.
 */
package com.qq.xg.dlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 刷新列表的广播
 */
public class MsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TAG", "update listview");
	}
}
