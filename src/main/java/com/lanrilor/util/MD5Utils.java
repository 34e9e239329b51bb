package com.lanrilor.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

	/**
	 * The request sign: MD5 of "k1=v1&k2=v2&...&key=KEY", parameters sorted by name, null values
	 * as "".
	 */
	public static String getMd5(String key, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys case-sensitively, so uppercase sorts before lowercase, and a null key
		// throws. Example: {b=2, a=1} with key K hashes "a=1&b=2&key=K".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
		}
		return getMd5(sb.append("key=").append(key).toString());
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String getMd5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// & 0xff makes the byte unsigned so %02x gives two digits: byte -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
