/*
 * Leaf of the register tree: one number id and its name.
 */
package com.belvirix.dlife.bean;

public class RegisterHouse {

	public String numberId;
	public String numberName;
	
}
