/*
 * One page of product categories, each with its parent id, sort order and image paths.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BoutiqueGroup {
	public Header header;

	public Data data;

	public class Data {
		public int totalRecord;

		public int totalPage;

		public int curPageNO;

		public int pageSize;

		public List<Result> resultsList;
	}

	public class Result {
		/**
		 * Lets a category point to a parent category.
		 */
		public String parentId;

		public String classId;

		public String className;

		public String accessId;

		public String sort;

		public String imgUrlFull;

		public String imgUrl;
	}
}
