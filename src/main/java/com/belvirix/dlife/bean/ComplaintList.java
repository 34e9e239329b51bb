/*
 * A Header plus the complaint list, with no paging counts.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class ComplaintList {
	public Data data;
	public Header header;

	public class Data {
		public List<ResultsList> resultsList;
	}
	
	/**
	 * Each complaint image carries only its full URL.
	 */
	public class ImgList{
		public String imgUrlFull;
	}

	public class ResultsList {
		// 投诉编号
		public String suitWorkId;
		// 投诉状态编号
		public String suitStateId;
		// 投诉状态名称
		public String suitStateName;
		// 投诉类型编号
		public String suitTypeId;
		// 投诉类型名称
		public String suitTypeName;
		// 投诉标题
		public String suitTitle;
		// 用户姓名
		public String regUserName;
		// 提交时间(毫秒数)
		public String starttimeStamp;
		// 投诉详细内容
		public String suitContent;

		public String buildingName;
		public List<ImgList> imgList;
		public String cellName;
		public String mobileNo;
		public String numberId;
		public String numberName;
		public String regUserId;
		/**
		 * 状态排序值
		 */
		public String stateSort;
		
		/**紧急程度
		 */
		public String urgentDegree;
		
		/**
		 * 管家名字
		 */
		public String repairmanName;
	}
}
