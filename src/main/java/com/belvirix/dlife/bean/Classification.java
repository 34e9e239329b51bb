/*
 * A Header plus shop types, each with its image paths, class type and sort order.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class Classification {
	public Header header;

	public List<Data> data;

	public class Data {
		public String accessId;

		public String shopTypeId;

		public String shopTypeName;

		public String imgUrl;

		public String imgUrlFull;

		public String classType;
		
		public String sort;
	}
}
