/*
 * Feeds the thumbnail adapter from repair detail images by calling the package-private base
 * constructor. It then copies each entry's imgUrlFull into the inherited imgList.
 */
package com.belvirix.dlife.adapter;

import com.belvirix.dlife.activity.RepairsDetailActivity;
import com.belvirix.dlife.bean.BBKRepairDetial;

import java.util.List;

/**
 * 报修图片
 */
public class RepairsImgFlowAdapterT extends RepairsImgFlowAdapter {

	public RepairsImgFlowAdapterT(RepairsDetailActivity context, List<BBKRepairDetial.ImgList> imgList) {
		super(context);
		for (BBKRepairDetial.ImgList img : imgList) {
			this.imgList.add(img.imgUrlFull);
		}
	}
}
