/*
 * The user's collected products: a Header, then entries with price, shop, category, name, state
 * and images.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class CollectionList {
	public Data data;
	public Header header;

	/**
	 * Holds only resultsList, with no paging counts, unlike most other list beans here.
	 */
	public class Data {
		public List<ResultsList> resultsList;
	}

	public class ResultsList {
		public List<ImgList> imgList;
		public String price;
		public String shopName;
		public String className;
		public String commodityName;
		public String sorce;
		public String commodityId;
		public String stateName;
		public String commentCount;

		public class ImgList {
			public String imgUrlFull;
			public String commodityId;
		}
	}
}
