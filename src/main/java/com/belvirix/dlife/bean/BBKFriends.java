/*
 * One page of neighbourhood topics: a Header, paging counts, and for each topic its author, text,
 * state, images and replies.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;
import java.util.List;

public class BBKFriends {
	public Header header;
	public Data data;

	public class Data {
		public String totalRecord;
		public String totalPage;
		public String curPageNO;
		public String pageSize;
		public List<ResultsList> resultsList;
	}

	public class ResultsList {
		public String topicId;
		public String cellId;
		public String cellName;
		public String regUserId;
		public String regUserName;
		public String nickName;
		public String content;
		public String starttime;
		/**
		 * The time comes as a stamp string and as display text in starttime; replyCount,
		 * heartCount and isHeart are strings as well.
		 */
		public String starttimeStamp;
		public String typeId;
		public String typeName;
		public String stateId;
		public String stateName;
		/**
		 * photo and photoFull are two forms of the author's picture path; the image entries pair
		 * imgUrl with imgUrlFull the same way.
		 */
		public String photo;
		public String photoFull;
		public String replyCount;
		public String heartCount;
		public String isHeart;
		/**
		 * Images and replies are carried inside each topic, so one page holds all of them.
		 */
		public List<ImgList> imgList;
		public List<ReplyList> replyList;
	}

	/**
	 * The only Serializable type in this class.
	 */
	public class ImgList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String imgId;
		public String topicId;
		public String imgUrl;
		public String imgUrlFull;
	}

	public class ReplyList {
		public String replyId;
		public String topicId;
		public String replyTime;
		public String replyContent;
		public String regUserId;
		public String regUserName;
		public String nickName;
		public String stateId;
		public String stateName;
	}

}
