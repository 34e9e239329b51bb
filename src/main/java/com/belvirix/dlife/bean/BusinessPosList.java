/*
 * A Header plus shops with their cell, coordinates, two phone numbers and sorce.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BusinessPosList {
	public Header header;

	public List<BusinessPos> data;

	public class BusinessPos {
		public String cellId;

		/**
		 * The coordinates are strings, so a map position needs a parse first.
		 */
		public String longitude;

		public String phone2;

		public String phone1;

		public String latitude;

		public String shopId;

		public String cellName;

		public String sorce;

		public String accessId;

		public String shopName;
	}
}
