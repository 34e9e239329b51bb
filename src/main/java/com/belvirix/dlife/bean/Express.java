/*
 * A Header plus the list of express companies.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class Express {
	public Header header;
	/**
	 *expressCompanyId代表快递公司id 返回字段
	 *expressCompanyName代表快递公司名字 返回字段
	 */
	public List<Data> data;
	
	public class Data{
		public String expressCompanyId;
		public String expressCompanyName;
	}
}
