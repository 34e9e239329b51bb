// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver: turns the push stand-in's broadcasts into
// the callbacks. PUSH_MESSAGE (extras title, content, custom_content) is a pass-through message;
// FEEDBACK (extras op, errCode, tag) reports an operation: register, unregister, setTag, deleteTag,
// clicked or showed.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
					intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
			return;
		}
		String op = intent.getStringExtra("op");
		int errCode = intent.getIntExtra("errCode", 0);
		if ("register".equals(op)) {
			onRegisterResult(context, errCode, new XGPushRegisterResult());
		} else if ("unregister".equals(op)) {
			onUnregisterResult(context, errCode);
		} else if ("setTag".equals(op)) {
			onSetTagResult(context, errCode, intent.getStringExtra("tag"));
		} else if ("deleteTag".equals(op)) {
			onDeleteTagResult(context, errCode, intent.getStringExtra("tag"));
		} else if ("clicked".equals(op)) {
			onNotifactionClickedResult(context, new XGPushClickedResult());
		} else if ("showed".equals(op)) {
			onNotifactionShowedResult(context, new XGPushShowedResult());
		}
	}

	public abstract void onRegisterResult(Context context, int errCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errCode);

	public abstract void onSetTagResult(Context context, int errCode, String tag);

	public abstract void onDeleteTagResult(Context context, int errCode, String tag);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
