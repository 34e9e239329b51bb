/*
 * Account fields for a user, all kept as strings, plus a list of linked houses; LoginTotal carries
 * it as its data.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class LoginUser {
	public String regUserId;
	public String mobileNo;
	public String regUserName;
	public String lastLoginTime;
	public String photoFull;
	public String loginCount;
	public String idCardLast4;
	public String disableSpeak;
	public String bgImgFull;
	public String remainingIntegral;
	public String nickName;
	public String email;
	public String starttime;
	
	public List<UserHouse> rhUserHouseList;

	/**
	 * One linked house: building, unit, number, region and cell names with their ids, plus the
	 * user's state and type with ids.
	 */
	public class UserHouse {
		public String buildingName;

		public String userStateName;

		public String buildingId;

		public String regUserId;

		public String unitName;

		public String phone;

		public String userTypeName;

		public String cellId;

		public String regionName;

		public String numberName;

		public String userStateId;

		public String cellName;

		public String userTypeId;

		public String numberId;
	}
}
