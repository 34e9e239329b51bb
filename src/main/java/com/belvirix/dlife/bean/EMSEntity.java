/*
 * One page of express pickup records: a Header, int paging counts, and records describing sender
 * and receiver locations, courier, times and state.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class EMSEntity {
	public Header header;

	public Data data;

	public class Data {
		/**
		 * 总页数
		 */
		public int totalPage;

		/**
		 * 服务取件总条数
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

		/**
		 * 服务取件实体对象集合
		 */
		public List<Result> resultsList;
	}

	public class Result {

		/**
		 * 收货时间 (毫秒数)
		 */
		public String receiveTimeStamp;

		/**
		 * The only field of Result that carries no descriptive comment, apart from the last three.
		 */
		public String expressTypeId;

		/**
		 * 快递主键id
		 */
		public String expressId;

		/**
		 * 快递单号
		 */
		public String expressOrder;

		/**
		 * 快递员姓名
		 */
		public String expressUserName;

		/**
		 * 室号名字
		 */
		public String numberName;

		/**
		 * 楼栋名字
		 */
		public String buildingName;

		/**
		 * 接收人楼栋号名字
		 */
		public String receivesBuildingName;

		/**
		 * 接收人室号名字
		 */
		public String receivesNumberName;

		/**
		 * 接收人小区名字
		 */
		public String receivesCellName;

		/**
		 * 服务取件类型编号
		 */
		public String receivesTypeId;

		/**
		 * 服务取件类型名字
		 */
		public String receivesTypeName;

		/**
		 * 预约收取时间
		 */
		public String appointmentTime;

		/**
		 * 预约到家时间
		 */
		public String arrivalTime;

		/**
		 * 用户注册编号
		 */
		public String regUserId;

		/**
		 * 服务取件用户名字
		 */
		public String userName;

		/**
		 * 所服务用户电话
		 */
		public String mobileNo;

		/**
		 * 预约到家时间(毫秒数)
		 */
		public String arrivalTimeStamp;

		/**
		 * 快递公司(服务取件所属 快递公司名字)
		 */
		public String expressCompanyName;

		/**
		 * 快递公司编号(服务取件所属快递公司id)
		 */
		public String expressCompanyId;

		/**
		 * 所属小区名字
		 */
		public String cellName;

		/**
		 * 所属小区编号
		 */
		public String cellId;

		/**
		 * 提交取件时间(毫秒数)
		 */
		public String starttimeStamp;

		/**
		 * 案卷主键编号
		 */
		public String accessId;

		/**
		 * numberId
		 */
		public String numberId;

		/**
		 * 取件状态编号
		 */
		public String stateId;

		/**
		 * 取件状态名称
		 */
		public String stateName;
		
		/**
		 * 提交取件时间
		 */
		public String starttime;
		
		public String buildingId;
		public String userId;
		/**
		 * A primitive boolean, so it is false unless something assigns it.
		 */
		public boolean isChecked;
	}
}
