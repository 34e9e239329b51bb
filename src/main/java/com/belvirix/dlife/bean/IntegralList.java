/*
 * Response with a header, a total integral held inside a nested map object, and records each
 * giving user id, integral, start time and stamp, content, id and hide flag.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class IntegralList {
	public Header header;
	public Data data;
	public class Data {
		public TotalMap totalMap;

		public List<ResultsList> resultsList;
	}
	public class ResultsList {
		public String regUserId;

		public String integral;

		public String starttime;

		public String starttimeStamp;

		public String content;

		public String integralId;

		public String isHide;

	}
	public class TotalMap {
		public String total_integral;
	}
}
