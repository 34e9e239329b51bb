/*
 * Advertisement list: a Header plus entries describing each ad's image, link, type, order and
 * validity period.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Advertisement implements Serializable {
	private static final long serialVersionUID = 1L;
	public Header header;
	
	public ArrayList<Data> data;
	
	/**
	 * An inner, non-static Serializable class: serializing an entry also writes its enclosing
	 * Advertisement.
	 */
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
		
		public String synopsis;
		
		public String endtime;
		
		/**
		 * Starts null and stays null unless it is assigned.
		 */
		public String expansionTypeId=null;
	}
}
