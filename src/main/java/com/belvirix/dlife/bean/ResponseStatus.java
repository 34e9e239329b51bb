/*
 * Response made of the header alone, with no data field.
 */
package com.belvirix.dlife.bean;

public class ResponseStatus {
	public Header header;
}
