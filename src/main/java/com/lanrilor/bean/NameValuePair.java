/*
 * Pairs an untyped key with an untyped value; both fields are public and mutable.
 */
package com.lanrilor.bean;

public class NameValuePair {

	public Object key;

	public Object value;

	public NameValuePair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}
}
