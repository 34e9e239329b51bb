package com.lanrilor.net;

/**
 * Called on the UI thread with the response body, or with onFailure when the request failed.
 */
public interface ResponseListener {

	void onSuccess(String response);

	/**
	 * There is no cause: a network error and a non-200 status arrive the same way.
	 */
	void onFailure();
}
