/*
 * One page of topics: a Header, int paging counts, and entries with text, author, cell, type,
 * state, images and counts.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class FriendsList {
	public Header header;

	public Data data;

	public class Data {
		/**
		 * 总页数
		 */
		public int totalPage;

		/**
		 * 惠邻总条数
		 */
		public int totalRecord;

		/**
		 * 当前页号
		 */
		public int curPageNO;

		/**
		 * 查询每页的条数
		 */
		public int pageSize;

		public List<Result> resultsList;
	}

	public class Result {
		/**
		 * 回复数
		 */
		public int replyCount;
		/**
		 * 被关注次数
		 */
		public int attentionCount;
		/**
		 * 思想内容
		 */
		public String content;
		/**
		 * 开始时间
		 */
		public String starttime;
		/**
		 * 图片列表
		 */
		public List<ImgBean> imgList;
		/**
		 * cellName 小区名字
		 */
		public String cellName;

		/**
		 * 类型编号
		 */
		public int typeId;

		/**
		 * 注册用户姓名
		 */
		public String regUserName;

		/**
		 * 类型名称
		 */
		public String typeName;

		/**
		 * 惠邻编号
		 */
		public String topicId;

		/**
		 * 状态编号
		 */
		public String stateId;

		/**
		 * 注册用户编号
		 */
		public String regUserId;

		/**
		 * 点赞人数
		 */
		public int heartCount;

		/**
		 * 状态名称
		 */
		public String stateName;

		/**
		 * 用户头像路径全路径
		 */
		public String photoFull;

		/**
		 * 开始时间 （毫秒数）
		 */
		public String starttimeStamp;

		/**
		 * 惠邻昵称
		 */
		public String nickName;

		/**
		 * 小区编号
		 */
		public String cellId;
		/**
		 * A list of plain URL strings held next to imgList.
		 */
		public List<String> imgUrlList;
	}
}
