/*
 * Response with a header and participants, each giving user name, mobile number, last four id card
 * digits, nickname and id.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class Participants {
	public Header header;
	public Data data;
	public class Data {
		public List<ResultsList> resultsList;
	}
	
	public class ResultsList {
		public String regUserName;
		public String mobileNo;
		public String idCardLast4;
		public String nickName;
		public String regUserId;
	}
}
