/*
 * Serializable commodity response: a header plus one data block with price, state, class and shop
 * fields kept as strings, a list of properties each holding its value names, and a list of full
 * image URLs. The raw propertys string sits beside the parsed properyList.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public Header header;
	public Data data;

	/**
	 * Like the other nested types here it is an inner class, so each instance keeps a reference to
	 * its enclosing GoodsDetail, which is also Serializable.
	 */
	public class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String commodityId;
		public String commodityName;
		public String sorce;
		public String price;
		public String stateId;
		public String stateName;
		public String classId;
		public String className;
		public String marketPrice;
		public String commentCount;
		public String isCollection;
		public String shopId;
		public String shopName;
		public String details;
		public String propertys;
		public List<ProperyList> properyList;
		public List<ImgList> imgList;
	}

	public class ProperyList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String commodityId;
		public String properyId;
		public String properyName;
		public List<ValueList> valueList;
	}

	public class ValueList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String properyValueName;
	}

	public class ImgList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String commodityId;
		public String imgUrlFull;
	}
}
