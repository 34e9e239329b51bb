/*
 * Root of the register tree: company and cell names over RegisterRegion entries.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class RegisterCom {

	public String companyName;
	public String cellName;
	public List<RegisterRegion> subList;
	
	
	
}
