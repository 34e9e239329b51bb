package com.lanrilor.net;

import android.os.Message;

import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.MD5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters, sign and the asynchronous send shared by the GET and POST requests.
 */
abstract class ZHttpRequest {

	final String url;

	final Map<String, String> params = new LinkedHashMap<String, String>();

	ZHttpRequest(String url) {
		this.url = url;
	}

	/**
	 * Adds "sign", computed over the parameters set so far.
	 */
	public void setSign(String key) {
		// Only parameters set before this call are signed, so call it last. A second call signs
		// the first sign too.
		params.put("sign", MD5Utils.getMd5(key, params));
	}

	abstract String send();

	public void doRequest(final ResponseListener listener) {
		new AsyncExecutor() {
			@Override
			public Message doBackgroundTask() {
				Message msg = new Message();
				try {
					msg.obj = send();
					msg.what = OK;
				} catch (NetConnectErrorException e) {
					// Only NetConnectErrorException becomes onFailure; other exceptions are not
					// caught here.
					msg.what = FAIL;
				}
				return msg;
			}

			@Override
			public void doForegroundTask(Message msg) {
				if (msg.what == OK) {
					listener.onSuccess((String) msg.obj);
				} else {
					listener.onFailure();
				}
			}
		}.execute();
	}
}
