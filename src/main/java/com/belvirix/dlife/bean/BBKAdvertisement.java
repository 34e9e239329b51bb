/*
 * Advertisement list: a Header plus ad entries with image, link, type, sort order and time range;
 * it has no synopsis or expansionTypeId.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BBKAdvertisement implements Serializable {
	private static final long serialVersionUID = 1L;
	public Header header;

	public ArrayList<Data> data;

	public class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String adId;

		public String adName;

		public String starttime;

		public String imgUrlFull;

		public String url;

		public String typeId;

		public String typeName;

		public String sort;

		public String endtime;
	}
}
