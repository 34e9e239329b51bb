/*
 * Building level of the register tree; each nested unit names itself and lists its RegisterHouse
 * numbers.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class RegisterUnit {

	public String buildingName;
	public String buildingId;
	public List<BBKRegisterBuildUnit> subList;
	
	public class BBKRegisterBuildUnit {
		public List<RegisterHouse> subList;
		public String unitName;
	}
	
	
}
