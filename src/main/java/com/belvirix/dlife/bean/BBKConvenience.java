/*
 * A Header plus a list of shop types, each with its image, sort order and class type.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BBKConvenience {
	public Header header;
	public List<Data> data;
	public class Data{
		public String shopTypeId;
		public String shopTypeName;
		public String imgUrlFull;
		public String accessId;
		public String sort;
		public String classType;
	}
}
