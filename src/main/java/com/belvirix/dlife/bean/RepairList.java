/*
 * Repair response: a header plus records, each with title, content, urgency, cost, state and sort,
 * the reporting user, the repairman, building, number and cell, a start stamp, and image URLs.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class RepairList {
	public Header header;
	public Data data;
	public class Data {
		public List<ResultsList> resultsList;
	}

	public class ResultsList {
		public String repairWorkId;

		public List<ImgList> imgList;

		public String regUserId;

		public String buildingName;

		public String repairmanName;

		public String regUserName;

		public String cost;

		public String stateSort;

		public String numberName;

		public String urgentDegree;

		public String numberId;

		public String starttimeStamp;

		public String repairContent;

		public String mobileNo;

		public String stateId;

		public String repairTitle;

		public String repairmanId;

		public String cellName;

		public String stateName;
	}

	public class ImgList {
		public String imgUrlFull;
	}
}
