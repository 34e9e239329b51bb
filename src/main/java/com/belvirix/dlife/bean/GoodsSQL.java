/*
 * Serializable flat record of one chosen item: count, image, name, shop and commodity ids,
 * property text, user id, double price and an int flag.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;

public class GoodsSQL implements Serializable {

	private static final long serialVersionUID = 1L;
	public int _ID;
	public int number;
	public String imagefull;
	public String name;
	public String shopname;
	public String shopid;
	public String commodityid;
	public String properyStr;
	public String userid;
	public double price;
	public int ischeck; // 是否被选中
}
