/*
 * Holds shared constants, here a page size of 20.
 */
package com.belvirix.dlife.net;

/**
 * 常量
 */
public class BLConstant {
	public static final int countPerPages = 20;
}
