/*
 * Paged notice response: a header plus a data block with page number, page count, page size and
 * record total as strings, and results holding user, cell, phone, push id, title, start time and
 * content.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class Inform {
	public Header header;
	public Data data;

	public class Data {
		public String curPageNO;
		public String totalPage;
		public String pageSize;
		public List<InfoResults> resultsList;
		public String totalRecord;
	}

	public class InfoResults {
		public String userName;
		public String cellId;
		public String cellName;
		public String phone;
		public String pushId;
		public String userId;
		public String title;
		public String starttime;
		public String content;
	}
}
