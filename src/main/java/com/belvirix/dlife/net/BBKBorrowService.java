/*
 * Fetches one page of business info synchronously. It builds the parameter map, signs it with an
 * MD5 over the map, makes a blocking GET, and parses the JSON into BBKHoust. It returns null when
 * the body is empty or not JSON.
 */
package com.belvirix.dlife.net;

import com.belvirix.dlife.bean.BBKHoust;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 房屋交易网络请求
 */
public class BBKBorrowService {

	/**
	 * 分页获取交易信息
	 */
	public BBKHoust getfindBusinessInfoByPage(String countPerPages, int pageNumbers, String typeId) {
		BBKHoust houst = null;
		String url = "http://203.0.113.10/qujing_api/business/findBusinessInfoByPage.htm";
		Map<String, String> data = new HashMap<String, String>();
		data.put("accessId", "YOUR_ACCESS_ID");
		data.put("countPerPages", countPerPages);
		data.put("pageNumbers", pageNumbers + "");
		data.put("typeId", typeId);
		// The sign is computed after every other parameter is in the map and before "sign" itself
		// is added, so it covers them all but not itself.
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", data));
		// HttpUtils.doGet returns the body directly, so this call blocks until the reply arrives.
		String str = HttpUtils.doGet(url, data);
		if (StringUtils.isNoEmptyAndIsJson(str)) {
			houst = BeanUtils.json2Bean(str, BBKHoust.class);
		}
		return houst;
	}
}
