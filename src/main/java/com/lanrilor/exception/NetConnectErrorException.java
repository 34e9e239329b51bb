package com.lanrilor.exception;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanrilor.app.ZDevAppContext;

/**
 * Thrown when a request fails.
 */
public class NetConnectErrorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NetConnectErrorException(Throwable cause) {
		super(cause);
	}

	/**
	 * Shows the network error toast; may be called from any thread.
	 */
	public void showErrorToast() {
		// A toast needs a looper thread. Posting to the main looper with the application context
		// lets worker threads call this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ZDevAppContext.getInstance(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
