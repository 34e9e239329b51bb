/*
 * Pairs a Header with the details of one community activity: names, start and cutoff times,
 * contact data, counts and the join flag.
 */
package com.belvirix.dlife.bean;

public class ActivityDetail {
	public Header header;

	public Data data;

	public class Data {
		public String activityName;

		public String activityId;

		public String regUserId;

		public String content;

		/**
		 * The start and cutoff times each come as a Long stamp plus a display string, but
		 * endtimeStamp is typed String.
		 */
		public Long starttimeStamp;

		public String starttime;

		public Long cutoffTimeStamp;

		public String cutoffTime;

		public String phone;

		public String qq;

		public String endtimeStamp;

		public String endtime;

		public String address;

		public String contactMan;

		public String userCount;

		public String totalCount;

		public String cellName;

		public String imgUrlFull;
		
		public String isJoin;
	}
}
