/*
 * Details of one repair order: a Header plus Data with the request text and state, location names,
 * the assigned repairman, images and cost.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BBKRepairDetial {
	public Header header;
	public Data data;

	public class Data {
		public List<ImgList> imgList;

		public String repairTitle;

		public String repairContent;

		public String stateId;

		public String cost;

		public String regUserName;

		public String repairmanName;

		public String repairWorkId;

		public String stateName;

		public String repairmanId;

		public String numberId;

		public String starttime;

		public String buildingName;

		public String numberName;

		public String typeId;

		public String mobileNo;

		public String cellId;

		/**
		 * The closing result of the order: the user's reply text, a score, a reply title and an
		 * image.
		 */
		public RepairResult repairResult;

		public String regUserId;

		public String starttimeStamp;

		public String cellName;

		/**
		 * The sort value of the state, held separately from stateId and stateName; RepairRunList
		 * entries carry the same three fields.
		 */
		public String stateSort;

		/**
		 * Progress steps of the order, each with its own text, time, user and state.
		 */
		public List<RepairRunList> repairRunList;

	}

	public class RepairRunList {
		public String workRunId;

		public String repairWorkId;

		public String runContent;

		public String starttimeStamp;

		public String starttime;

		public String userName;

		public String stateId;

		public String userId;

		public String stateName;

		public String stateSort;
	}

	public class RepairResult {
		public String userRecontent;

		public String score;

		public String replyTitle;

		public String imgUrlFull;

	}

	public class ImgList {
		public String repairWorkId;
		public String imgId;
		public String imgUrl;
		public String imgUrlFull;
	}
}
