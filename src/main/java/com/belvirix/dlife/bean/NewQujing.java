/*
 * Response with a header and a data block of a record total plus results, each giving start time
 * raw and as text, type, name, sort, ids, content, synopsis and image URLs.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class NewQujing {
	public Header header;
	public Data data;
	
	public class Data {
		public List<ResultsList> resultsList;
		public String totalRecord;
	}
	
	public class ResultsList {
		public String starttime;
		public String starttimeStr;
		public String typeName;
		public String infoName;
		public String sort;
		public String infoId;
		public String typeId;
		public String content;
		public String synopsis;
		public String imgUrlFull;
		public String imgUrl;
	}
}
