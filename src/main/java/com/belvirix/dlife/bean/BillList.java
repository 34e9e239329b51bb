/*
 * Bills of one user: a Header, bill entries with location, price, quantity, state and total, plus
 * the unpaid totals.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BillList {
	public Header header;

	public Data data;

	public class Data {
		public List<ResultsList> resultsList;
		public TotalMap totalMap;
	}

	public class ResultsList {
		public String numberId;

		public String buildingId;

		public String unitId;

		public String regUserName;

		public String mobileNo;

		public String buildingName;

		public String stateId;

		public String price;

		public String numberName;

		public String remark;

		public String regionName;

		public String unitName;

		public String num;

		public String regionId;

		public String detailsId;

		public String stateName;

		/**
		 * The amount is held as text, like price and num, so any arithmetic needs a parse first.
		 */
		public String totalMoney;

		public String billName;

		public String billId;

		public String starttimeStamp;
	}

	public class TotalMap {
		public String nopaycount;// 未交账单笔数
		public String totalnopay;// 未交账单金额
	}
}
