package com.lanrilor.net;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST; with a file it is sent as multipart/form-data.
 */
public class ZHttpPostRequest extends ZHttpRequest {

	/**
	 * Insertion order is kept. Files go out in the order added, after all text fields.
	 */
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	ZHttpPostRequest(String url) {
		super(url);
	}

	public void setPostValue(String name, String value) {
		params.put(name, value);
	}

	public void setPostValue(String name, File file) {
		files.put(name, file);
	}

	@Override
	String send() {
		return HttpUtils.doPost(url, params, files);
	}
}
