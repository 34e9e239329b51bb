/*
 * Paged order response: a header plus a data block with int paging counters and orders; each order
 * carries times, receiver, shop, user, total price, an int state with its name, and its commodity
 * lines.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class OrderList {
	public Header header;
	public Data data;

	public class Data {
		public int totalRecord;
		public List<ResultsList> resultsList;
		public int totalPage;
		public int curPageNO;
		public int pageSize;
	}

	public class ResultsList {
		public String sendTimeStamp;
		public String accessId;
		public String starttime;
		public List<Commodity> commodityList;
		public String payTimeStamp;
		public String receivingUserName;
		public String shopId;
		public String receivingAddress;
		public String phone;
		public String orderId;
		public String shopName;
		public String regUserName;
		public String totalPrice;
		public String regUserId;
		public int stateId;
		public String stateName;
		public String starttimeStamp;
	}

	/**
	 * One commodity line in an order, with int count and double price.
	 */
	public class Commodity {
		public String commodityName;
		public String commodityId;
		public int num;
		public String imgUrlFull;
		public String orderId;
		public double price;
	}
}
