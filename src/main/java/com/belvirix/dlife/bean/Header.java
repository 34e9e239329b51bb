/*
 * Serializable message and state strings carried as the header field of the response types.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;

/**
 * 默认的头部信息
 * 
 * 
 */
public class Header implements Serializable {
	private static final long serialVersionUID = 1L;
	public String msg;
	public String state;
}
