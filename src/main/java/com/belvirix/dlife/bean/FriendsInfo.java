/*
 * Details of one topic: author, cell, text, times, images and the reply list, plus the counts and
 * flags for the current user's likes, follows and replies.
 */
package com.belvirix.dlife.bean;

import java.util.LinkedList;
import java.util.List;

public class FriendsInfo {
	public Data data;
	public Header header;

	public class Data {
		public String nickName;
		public String cellId;
		public List<String> imgUrlList;
		/**
		 * Declared as a LinkedList rather than a plain List, unlike the other lists in this bean.
		 */
		public LinkedList<FriendsReply> replyList;
		public int attentionCount;
		public String content;
		public String starttime;
		public String photoFull;
		public List<ImgBean> imgList;
		public String cellName;
		public String typeId;
		public String regUserName;
		/**
		 * isHeart, isAttention and isReply are ints here, while BBKFriends holds isHeart as a
		 * String.
		 */
		public int isHeart;
		public int isAttention;
		public int isReply;
		public String typeName;
		public String topicId;
		public String stateId;
		public int heartCount;
		public int replyCount;
		public String stateName;
		public String regUserId;
		public String starttimeStamp;
	}
}
