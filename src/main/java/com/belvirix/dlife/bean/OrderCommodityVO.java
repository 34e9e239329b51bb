/*
 * One commodity line in a submitted order: id, sku name and int count.
 */
package com.belvirix.dlife.bean;

public class OrderCommodityVO {

	public String commodityId;

	public String skuName;

	public int num;

}
