/*
 * Four strings giving a topic id, an image id and two image URLs.
 */
package com.belvirix.dlife.bean;

public class ImgBean {
	public String topicId;
	public String imgId;
	public String imgUrlFull;
	public String imgUrl;
}
