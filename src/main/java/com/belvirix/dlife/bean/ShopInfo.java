/*
 * Paged shop response: a header plus string paging fields and shops, each giving phone, address,
 * state, name, heart count, image URLs, shop type and access id.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class ShopInfo {
	public Header header;
	public Data data;

	public class Data {
		public List<ResultsList> resultsList;
		public String curPageNO;
		public String totalPage;
		public String pageSize;
		public String totalRecord;
	}

	public class ResultsList {
		public String phone;
		public String shopId;
		public String shopAddress;
		public String stateId;
		public String stateName;
		public String shopName;
		public String heartCount;
		public String imgUrl;
		public String imgUrlFull;
		public String shopTypeId;
		public String shopTypeName;
		public String accessId;
	}
}
