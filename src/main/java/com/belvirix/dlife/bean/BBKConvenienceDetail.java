/*
 * One page of shops: a Header, paging counts held as strings, and shop entries with location,
 * address, phone and state.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BBKConvenienceDetail {
	public Header header;
	public Data data;

	public class Data {
		public String totalRecord;
		public String totalPage;
		public String curPageNO;
		public String pageSize;
		public List<ResultsList> resultsList;
	}

	public class ResultsList {
		public String shopId;
		public String shopName;
		public String shopTypeId;
		public String shopTypeName;
		public String longitude;
		public String latitude;
		public String shopAddress;
		public String remark;
		public String imgUrlFull;
		/**
		 * The only numeric field in a shop entry; coordinates and the other values stay strings.
		 */
		public double distance;
		public String phone;
		public String stateName;
	}

}
