/*
 * A Header plus units, each holding its name and the RegisterHouse entries under it.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class BLUnit {
	public Header header;

	public List<Data> data;

	public class Data {
		public String unitName;
		public List<RegisterHouse> subList;
	}
}
