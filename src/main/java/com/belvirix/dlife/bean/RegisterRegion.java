/*
 * Region level of the register tree, holding buildings as RegisterUnit entries.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class RegisterRegion {

	public String regionName;
	public String regionId;
	public List<RegisterUnit> subList;
	
}
