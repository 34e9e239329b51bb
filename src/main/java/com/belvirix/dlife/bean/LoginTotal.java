/*
 * Login response pairing the header with one LoginUser as its data.
 */
package com.belvirix.dlife.bean;

public class LoginTotal {
	public Header header;
	public LoginUser data;
}
