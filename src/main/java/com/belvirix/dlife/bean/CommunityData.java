/*
 * One page of community activities: a Header, paging counts as strings, and entries with times,
 * contact data, capacity and images.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class CommunityData {
	public Data data;
	public Header header;

	public class Data {
		public String totalRecord;
		public String totalPage;
		public String curPageNO;
		public String pageSize;
		public List<ResultsList> resultsList;
	}
	
	public class ResultsList {

		/**
		 * Start, end and cutoff each come as a Long stamp plus a display string; unlike
		 * ActivityDetail, endtimeStamp is a Long here and no join flag is present.
		 */
		public Long endtimeStamp;

		public Long starttimeStamp;

		public String cellId;

		public String imgUrl;

		public String imgUrlFull;

		public String accessId;

		public String activityId;

		public String qq;

		public String activityName;

		public String totalCount;

		public String phone;

		public String address;

		public String userCount;

		public String endtime;

		public String starttime;

		public String cutoffTime;

		public String contactMan;

		public Long cutoffTimeStamp;

		public String content;

		public String cellName;
	}
	

}
