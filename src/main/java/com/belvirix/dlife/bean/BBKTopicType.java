/*
 * A Header plus the list of topic types, each with an id, access id and name.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BBKTopicType {
	public Header header;
	public List<Data> data;
	public class Data{
		public String typeId;
		public String accessId;
		public String typeName;
	}
}
