/*
 * One page of products: a Header, int paging counts, and items with shop, category, price, market
 * price, images and a collection flag.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;
import java.util.List;

public class BoutiqueGoods implements Serializable {
	private static final long serialVersionUID = 1L;

	public Header header;

	public Data data;

	public class Data {
		public int totalRecord;

		public int totalPage;

		public int curPageNO;

		public int pageSize;

		/**
		 * The paging counts here are ints, while several other list beans in this package hold
		 * them as strings.
		 */
		public List<Result> resultsList;
	}

	public class Result implements Serializable {
		private static final long serialVersionUID = 1L;

		public String commodityId;

		public String className;

		public String commentCount;

		public String shopName;

		public String commodityName;

		public String details;

		public String price;

		public String shopId;

		public String classId;

		public String stateName;

		/**
		 * Held as a String, as are commentCount and isCollection.
		 */
		public String sorce;

		public String stateId;
		public String marketPrice;

		public List<ImgL> imgList;
		public String isCollection;

		/**
		 * Nested inside Result, so each product carries its own image list.
		 */
		public class ImgL implements Serializable {
			private static final long serialVersionUID = 1L;

			public String imgId;

			public String commodityId;

			public String imgUrl;

			public String imgUrlFull;
		}
	}

}
