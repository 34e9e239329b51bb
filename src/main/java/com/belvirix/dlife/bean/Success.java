/*
 * Response pairing the header with a single string as its data.
 */
package com.belvirix.dlife.bean;

public class Success {
	public Header header;
	public String data;
}
