/*
 * Builds GET and POST requests for a url, giving callers outside the package access to their
 * package-private constructors.
 */
package com.lanrilor.net;

import android.content.Context;

public class ZRequestCreator {

	public static ZHttpGetRequest creatorGet(Context context, String url) {
		return new ZHttpGetRequest(url);
	}

	public static ZHttpPostRequest creatorPost(Context context, String url) {
		return new ZHttpPostRequest(url);
	}
}
