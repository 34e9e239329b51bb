/*
 * A Header plus one cell's coordinates, address, name and city id.
 */
package com.belvirix.dlife.bean;

public class CellInfor {
	public Header header;
	public Data data;
	
	public class Data{
		public String latitude;
		public String longitude;
		public String cellAddress;
		public String cellName;
		public String cityId;
	}
}
