/*
 * One city entry, id and name, listed by RegisterTotal.
 */
package com.belvirix.dlife.bean;

public class RegisterCity {

	public String cityId;
	public String cityName;
	
}
