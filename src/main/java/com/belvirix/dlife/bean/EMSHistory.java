/*
 * Express history: a Header, int paging counts, and Serializable records with company, order
 * number, direction, state and evaluation flag.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;
import java.util.List;

public class EMSHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	public Header header;

	public Data data;

	/**
	 * Inner and non-static like Result, so serializing either one also writes its enclosing
	 * EMSHistory.
	 */
	public class Data implements Serializable {
		private static final long serialVersionUID = 1L;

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

	public class Result implements Serializable {
		private static final long serialVersionUID = 1L;

		public String expressCompanyName;

		/**
		 * The direction of the record, held as a string.
		 */
		public String inOrOut;

		public String expressOrder;

		public String expressId;

		public String stateName;

		/**
		 * 是否评论
		 */
		public String isEvaluation;
	}
}
