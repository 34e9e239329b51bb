/*
 * Order submission: receiver phone, address and name, user id, remark, and commodity lines grouped
 * per shop.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class OderSubmitVO {

	public String phone;

	public String receivingAddress;

	public String receivingUserName;

	public String regUserId;

	public String remark;

	public List<OrderShopVO> shopList;

}
