/*
 * Wraps five calls to one HTTP API host. Each method builds a parameter map holding the access id
 * and the request's own values, and adds a sign computed by MD5Utils from the secret key and that
 * map. It sends the map with HttpUtils: four methods use GET, and verificationCode uses POST. A
 * JSON response is mapped onto a bean. No state is shared between calls, and each method returns
 * null when StringUtils.isNoEmptyAndIsJson rejects the response.
 */
package com.belvirix.dlife.net;

import android.util.Log;

import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.dlife.bean.Inform;
import com.belvirix.dlife.bean.RegisterSqTotal;
import com.belvirix.dlife.bean.RegisterTotal;
import com.belvirix.dlife.bean.Success;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类     型: 网络请求服务类<br>
 * 功     能: 网络请求<br>
 */
public class RegisterService {

	/**
	 * 获取注册用户中需要的城市街道信息的json数据
	 */
	public RegisterTotal gainCityInfo() {
		// Stays null unless the response passes the JSON check, so callers must handle a null
		// result.
		RegisterTotal registerTotal = null;
		String url = "http://203.0.113.10/qujing_api/params/findAllCity.htm";
		Map<String, String> data = new HashMap<String, String>();
		data.put("accessId", "YOUR_ACCESS_ID");
		// The sign is put last so the map handed to MD5Utils.getMd5 already holds every other
		// parameter; a parameter put after this line would not be part of what is signed.
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", data));
		String str = HttpUtils.doGet(url, data);
		if (StringUtils.isNoEmptyAndIsJson(str)) {
			registerTotal = BeanUtils.json2Bean(str, RegisterTotal.class);
		}
		return registerTotal;
	}
	
	/**
	 * 获取注册用户中需要的城市街道下的社区
	 */
	public RegisterSqTotal gainSqInfo(String id) {
		RegisterSqTotal sqTotal = null;
		String url = "http://203.0.113.10/qujing_api/params/findBuildingListByCity.htm";
		Map<String, String> datamap = new HashMap<String, String>();
		datamap.put("accessId", "YOUR_ACCESS_ID");
		// Unlike the city list request, this one adds the caller's id before signing, so the id is
		// included in the signed map.
		datamap.put("cityId", id);
		datamap.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", datamap));
		String str = HttpUtils.doGet(url, datamap);	
		Log.i("TAG", str);
		if (StringUtils.isNoEmptyAndIsJson(str)) {
			sqTotal = BeanUtils.json2Bean(str, RegisterSqTotal.class);
		}
		return sqTotal;
	}
	
	/**
	 * 获取广告列表数据
	 */
	public Advertisement getAdvertisementList(String cellId,String typeId) {
		Advertisement advertisement = null;
		String url = "http://203.0.113.10/qujing_api/ad/findAdInfoList.htm";
		Map<String,String> data = new HashMap<String,String>();
		data.put("accessId", "YOUR_ACCESS_ID");
		data.put("cellId", cellId);
		data.put("typeId", typeId);
		// timeCon is always the fixed string "1" and, being added before the sign, is part of the
		// signed parameters.
		data.put("timeCon", "1");
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", data));
		String str = HttpUtils.doGet(url, data);
		if(StringUtils.isNoEmptyAndIsJson(str)){
			advertisement = BeanUtils.json2Bean(str,Advertisement.class);
		}
		return advertisement;
	}
	
	/**
	 * 获取通知数据列表
	 */
	public Inform getInformList(int countPerPages,int page_number,String cellId) {
		Inform inform = null;
		String url = "http://203.0.113.10/qujing_api/push/findPushInfoByPage.htm";
		Map<String,String> data = new HashMap<String,String>();
		// The map holds only strings, so the ints are turned into text by concatenation, e.g. 20
		// and 3 become "20" and "3".
		data.put("countPerPages", countPerPages+"");
		// The page argument is sent under the key pageNumbers.
		data.put("pageNumbers", page_number+"");
		data.put("cellId", cellId);
		data.put("accessId", "YOUR_ACCESS_ID");
		//签名
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY",data));
		String str = HttpUtils.doGet(url, data);
		
		if(StringUtils.isNoEmptyAndIsJson(str)){
			inform = BeanUtils.json2Bean(str,Inform.class);
		}
		return inform;
	}

	/**
	 * 获取验证码的Json数据
	 */
	public Success verificationCode(String phone){
		Success success = null;
		String urls	= "http://203.0.113.10/qujing_api/regUser/createRegCode.htm";
		Map<String,String> data = new HashMap<String, String>();
		data.put("mobileNo", phone);
		data.put("accessId", "YOUR_ACCESS_ID");
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", data));
		// The only POST in this class; the signed map is the body and the third argument is passed
		// as null.
		String str = HttpUtils.doPost(urls, data,null);
		Log.i("TAG", str);
			if(StringUtils.isNoEmptyAndIsJson(str)){
				success = BeanUtils.json2Bean(str, Success.class);
			}
		return success;
	}
}
