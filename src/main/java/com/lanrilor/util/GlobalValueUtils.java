/*
 * Keeps one process-wide map from string keys to objects, so one screen can store an object and
 * another fetch it by the same key until it is removed.
 */
package com.lanrilor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands object references between screens; getObj returns the very instance put.
 */
public class GlobalValueUtils {

	private static final GlobalValueUtils INSTANCE = new GlobalValueUtils();

	private final Map<String, Object> refs = new HashMap<String, Object>();

	public static GlobalValueUtils getInstance() {
		return INSTANCE;
	}

	public void putRef(String key, Object value) {
		refs.put(key, value);
	}

	public Object getObj(String key) {
		return refs.get(key);
	}

	public void removeRef(String key) {
		refs.remove(key);
	}
}
