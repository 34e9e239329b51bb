/*
 * A Header plus a single FriendsReply as data.
 */
package com.belvirix.dlife.bean;

public class FriendsReplyStatus {
	public Header header;
	public FriendsReply data;
}
