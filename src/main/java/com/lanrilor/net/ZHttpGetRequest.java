/*
 * A GET request whose parameters are sent as the url's query string.
 */
package com.lanrilor.net;

public class ZHttpGetRequest extends ZHttpRequest {

	ZHttpGetRequest(String url) {
		super(url);
	}

	public void setValue(String name, String value) {
		params.put(name, value);
	}

	@Override
	String send() {
		return HttpUtils.doGet(url, params);
	}
}
