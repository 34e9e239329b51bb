/*
 * A Header plus a single plain string as data.
 */
package com.belvirix.dlife.bean;

public class BBKResult {
	public Header header;
	public String data;
}
