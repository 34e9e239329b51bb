/*
 * One page of listings: a Header, paging counts, and entries with title, price, area, contact,
 * state and image.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BBKHoust {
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
		public String businessId;
		public String price;
		public String area;
		public String content;
		public String userName;
		public String phone;
		public String stateName;
		public String imgUrlFull;
		public String title;
		public String starttime;
		public String typeName;
		public String infoFromName;
		/**
		 * priceUnit and priceUnitName give the unit of price as a code and as a name.
		 */
		public String priceUnit;
		public String priceUnitName;

	}

}
