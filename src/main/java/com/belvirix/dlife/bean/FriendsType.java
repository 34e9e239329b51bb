/*
 * Holds a response header and a list of entries, each with access id, name and int id.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class FriendsType {
	public Header header;
	public List<Type> data;



	public class Type {
		public String accessId;
		public String typeName;
		public int typeId;
	}
}
