/*
 * One reply to a topic, with its time as text and as a stamp, its text, its state and the
 * replier's names and photo.
 */
package com.belvirix.dlife.bean;

public class FriendsReply{

	public String replyTime;
	public String replyTimeStamp;
	public String topicId;
	public String replyContent;
	public String stateId;
	public String replyId;
	public String regUserId;
	public String stateName;
	public String regUserName;
	public String nickName;
	public String photoFull;
}
