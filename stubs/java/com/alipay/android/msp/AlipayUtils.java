// Stand-in for the Alipay pay helper AlipayUtils (billing). No payment is made: doPay answers
// "unpaid" (resultStatus 6001, user cancelled) unless a test sets another answer with setAnswer.
package com.alipay.android.msp;

import android.app.Activity;
import android.os.Handler;

public class AlipayUtils {

	private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
	private static String answer = UNPAID;
	private static String lastOrder;

	/** Test hook: the next answers of doPay; null restores the unpaid answer. */
	public static void setAnswer(String answer) {
		AlipayUtils.answer = answer == null ? UNPAID : answer;
	}

	/** Test hook: the order string of the last doPay. */
	public static String getLastOrder() {
		return lastOrder;
	}

	public static void doPay(String orderInfo, Activity activity, final Handler handler) {
		lastOrder = orderInfo;
		final String reply = answer;
		new Thread() {
			@Override
			public void run() {
				handler.obtainMessage(1, reply).sendToTarget();
			}
		}.start();
	}
}
