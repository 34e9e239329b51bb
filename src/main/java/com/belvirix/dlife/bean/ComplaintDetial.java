/*
 * Details of one complaint: a Header plus Data with title, content, type, state, urgency and
 * location, plus images, the staff reply and the user's result.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class ComplaintDetial {
	public Data data;
	public Header header;

	public class Data {
		public String regUserName;
		public String suitContent;
		public String numberName;
		public String starttimeStamp;
		public String buildingName;
		public String typeId;
		public String numberId;
		public String cellName;
		public String regUserId;
		public String starttime;
		/**
		 * The staff answer, with its time as a stamp and as text and the answering user.
		 */
		public SuitReply suitReply;
		/**
		 * The user's closing rating: score, reply text, title and an image.
		 */
		public SuitResult suitResult;
		public String suitTypeId;
		public String suitTitle;
		public List<ImgList> imgList;
		public String mobileNo;
		public String accessId;
		public String suitWorkId;
		public String suitTypeName;
		public String suitStateId;
		public String suitStateName;
		public String urgentDegree;
	}

	public class ImgList {
		public String imgId;
		public String imgUrlFull;
		public String imgUrl;
		public String suitWorkId;
	}

	public class SuitResult {
		public String imgUrlFull;
		public String replyTitle;
		public String suitWorkId;
		public String score;
		public String userRecontent;
	}

	public class SuitReply {
		public String replyTimeStamp;
		public String replyTime;
		public String userName;
		public String replyContent;
		public String suitWorkId;
		public String userId;
	}
}
