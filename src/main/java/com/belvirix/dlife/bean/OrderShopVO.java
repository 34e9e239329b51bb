/*
 * Groups OrderCommodityVO lines under one shop id inside an OderSubmitVO.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class OrderShopVO {

	public List<OrderCommodityVO> commodityList;

	public String shopId;

}
