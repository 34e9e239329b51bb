/*
 * Serializable bundle of GoodsSQL items with a double total price and an int size.
 */
package com.belvirix.dlife.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public double countPrice;
	public int size;
	public ArrayList<GoodsSQL> goods;
}
