/*
 * Receives push SDK callbacks and turns each incoming text message into a system notification;
 * every callback other than onTextMessage is empty. onTextMessage reads the message's custom
 * content as JSON and picks a target activity and extras from its "type" field. It then hands the
 * intent to showDefaultNotification, which restarts MainActivity as a task with the target stacked
 * above it. Empty content, an unknown type or content that cannot be parsed all fall back to
 * WelcomeActivity.
 */
package com.qq.xg.dlife.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belvirix.dlife.activity.ComplaintDetailActivity;
import com.belvirix.dlife.activity.EMSActivity;
import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.activity.RepairsDetailActivity;
import com.belvirix.dlife.activity.WelcomeActivity;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.wisdomqujing.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.lanrilor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {

	}

	@Override
	public void onNotifactionClickedResult(Context arg0, XGPushClickedResult arg1) {

	}

	@Override
	public void onNotifactionShowedResult(Context arg0, XGPushShowedResult arg1) {

	}

	@Override
	public void onRegisterResult(Context arg0, int arg1,XGPushRegisterResult arg2) {

	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.i("TAG", "message");
		// A null context or message produces no notification at all.
		if (context != null){
			if (message != null) {
				String customContent = message.getCustomContent();
				System.out.println(("pl:" + customContent));
				// Default target kept when the custom content is empty; it is replaced below once
				// the JSON is read.
				Intent intent = new Intent(context, WelcomeActivity.class);
				if (!StringUtils.isEmpty(customContent)) {
					try {
						JSONObject json = new JSONObject(customContent);
						// getString throws JSONException when "type" is absent, which sends
						// control to the catch and back to WelcomeActivity.
						String value = json.getString("type");
						if (value.equals("notice")) {
							intent = new Intent(context,
									OnlineBuyActivity.class);
							intent.putExtra("head_name", "物业通知");
							// The relative path from the payload's url field is appended to the
							// fixed API base to form the page address.
							intent.putExtra("url",
									"http://203.0.113.10/qujing_api/" + json.getString("url"));
						} else if (value.equals("express")) {
							intent = new Intent(context, EMSActivity.class);
						}

						else if (value.equals("repair")) {
							intent = new Intent(context,
									RepairsDetailActivity.class);
							// A payload without "id" raises JSONException here, so the repair
							// screen is replaced by WelcomeActivity.
							intent.putExtra("repairWorkId", json.getString("id"));
						} else if (value.equals("suit")) {
							intent = new Intent(context,
									ComplaintDetailActivity.class);
							intent.putExtra("suitWorkId", json.getString("id"));
						} else if (value.equals("clearCache")) {
							// clearCache logs the user out and calls onTerminate on the
							// application object, then still posts a notification that opens
							// WelcomeActivity.
							AppContext appcontext = (AppContext) AppContext
									.getInstance();
							appcontext.logout();
							AppContext.getInstance().onTerminate();
							intent = new Intent(context,
									WelcomeActivity.class);
							
						} else {
							intent = new Intent(context,
									WelcomeActivity.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						intent = new Intent(context, WelcomeActivity.class);
					}

				}
				// The notification is posted even when no custom content was sent, using the
				// message's own title and content.
				showDefaultNotification(context, message.getTitle(),
						message.getContent(), intent);
			}
		}
	}

	@SuppressLint("NewApi")
	private void showDefaultNotification(Context context, String title,
			String content, Intent intent) {

		// The two intents form a back stack: MainActivity is restarted as the task root and the
		// chosen target opens above it, so going back from the target lands on MainActivity.
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,
				MainActivity.class));
		intents[1] = intent;
		Notification.Builder builder = new Notification.Builder(context);
		// FLAG_CANCEL_CURRENT with the fixed request code 10 cancels any earlier pending intent,
		// so only the latest message's targets are launched.
		PendingIntent pendintent = PendingIntent.getActivities(context, 10,
				intents, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendintent).setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
		.setTicker(title)
		.setContentTitle(title)
		.setContentText(content).setWhen(System.currentTimeMillis())
		.setAutoCancel(true);
		Notification mNotification = builder.getNotification();
		// defaults is assigned first and then OR-ed, so both sound and vibration are enabled.
		mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1000 makes each new notification replace the previous one instead of adding
		// another.
		mNotificationManager.notify(1000, mNotification);
	}
	@Override
	public void onUnregisterResult(Context arg0, int arg1) {

	}

}
