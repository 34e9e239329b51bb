/*
 * Builds signed GET requests for the nearby-shop service and parses the JSON replies into beans.
 * Each method puts its query parameters into a map and adds a sign value that MD5Utils.getMd5
 * derives from a key and that map. It then sends the map with HttpUtils.doGet and turns the body
 * into a bean with BeanUtils.json2Bean.
 */
package com.belvirix.dlife.net;

import com.belvirix.dlife.bean.BBKConvenience;
import com.belvirix.dlife.bean.BBKConvenienceDetail;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 周边生活网络请求
 */
public class BBKPropertyService {

	/**
	 * 按距离获取某类商家列表
	 */
	public BBKConvenienceDetail getConvenienceDetail(int countPerPages, int pageNumbers, String shopTypeId, double longitude, double latitude) {
		BBKConvenienceDetail detail = null;
		String url = "http://203.0.113.10/qujing_api/shop/findShopInfoByPage.htm";
		Map<String, String> data = new HashMap<String, String>();
		data.put("accessId", "YOUR_ACCESS_ID");
		// Numbers are sent in their Java string form, e.g. longitude 102.5 becomes "102.5".
		data.put("countPerPages", countPerPages + "");
		data.put("pageNumbers", pageNumbers + "");
		data.put("shopTypeId", shopTypeId);
		data.put("longitude", longitude + "");
		data.put("latitude", latitude + "");
		// getMd5 is called once every other parameter is in the map and before sign itself is
		// added, so it receives exactly those entries.
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", data));
		String str = HttpUtils.doGet(url, data);
		// Any reply that isNoEmptyAndIsJson rejects leaves detail null, so callers must handle a
		// null result.
		if (StringUtils.isNoEmptyAndIsJson(str)) {
			detail = BeanUtils.json2Bean(str, BBKConvenienceDetail.class);
		}
		return detail;
	}

	/**
	 * 获取商家分类
	 */
	public BBKConvenience getConvenieceCate(String cate) {
		BBKConvenience convenience = null;
		String url = "http://203.0.113.10/qujing_api/shop/findShopTypeList.htm";
		Map<String, String> data = new HashMap<String, String>();
		data.put("accessId", "YOUR_ACCESS_ID");
		data.put("classType", cate);
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", data));
		String str = HttpUtils.doGet(url, data);
		// As above, a rejected reply returns null.
		if (StringUtils.isNoEmptyAndIsJson(str)) {
			convenience = BeanUtils.json2Bean(str, BBKConvenience.class);
		}
		return convenience;
	}
}
