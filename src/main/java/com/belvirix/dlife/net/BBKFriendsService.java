/*
 * Wraps the community topic endpoints: a paged list parsed into BBKFriends, and four write calls
 * (reply, like, unlike, delete) that all go through doPost. Each request gets accessId and an MD5
 * sign over its other parameters, then blocks on HttpUtils. Write calls keep only the reply's
 * header, inside a new BBKResult, and return null when the body is empty, not JSON or does not
 * parse.
 */
package com.belvirix.dlife.net;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BBKFriends;
import com.belvirix.dlife.bean.BBKResult;
import com.belvirix.dlife.bean.ResponseStatus;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 朋友圈网络请求
 */
public class BBKFriendsService {

	/**
	 * 获取小区朋友圈列表,regUserId为当前查看的用户
	 */
	public BBKFriends getFriendsInfoList(int countPerPages, int pageNumbers, String cellId, String regUserId) {
		BBKFriends friends = null;
		String url = "http://203.0.113.10/qujing_api/topic/findTopicInfoByPage.htm";
		Map<String, String> data = new HashMap<String, String>();
		data.put("accessId", "YOUR_ACCESS_ID");
		data.put("countPerPages", countPerPages + "");
		data.put("pageNumbers", pageNumbers + "");
		// stateId is always sent as "0" for this list.
		data.put("stateId", "0");
		data.put("cellId", cellId);
		// The caller's regUserId goes out under the name viewRegUserId.
		data.put("viewRegUserId", regUserId);
		// Signed last, after accessId and every query parameter are in the map.
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", data));
		String str = HttpUtils.doGet(url, data);
		if (StringUtils.isNoEmptyAndIsJson(str)) {
			friends = BeanUtils.json2Bean(str, BBKFriends.class);
		}
		return friends;
	}

	/**
	 * 回复
	 */
	public BBKResult addTopicReply(String topicId, String regUserId, String replyContent) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("topicId", topicId);
		data.put("regUserId", regUserId);
		data.put("replyContent", replyContent);
		return doPost("http://203.0.113.10/qujing_api/topic/addTopicReply.htm", data);
	}

	/**
	 * 点赞
	 */
	public BBKResult praiseFriendsInfo(String topicId, String regUserId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("topicId", topicId);
		data.put("regUserId", regUserId);
		return doPost("http://203.0.113.10/qujing_api/topic/addTopicHeart.htm", data);
	}

	/**
	 * 取消点赞
	 */
	public BBKResult cancelPraiseFriendsInfo(String topicId, String regUserId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("topicId", topicId);
		data.put("regUserId", regUserId);
		return doPost("http://203.0.113.10/qujing_api/topic/delTopicHeart.htm", data);
	}

	/**
	 * 删除自己的帖子
	 */
	public BBKResult delTopicInfo(String topicId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("topicId", topicId);
		// Unlike the other write calls, delete takes the user from the logged-in account on
		// AppContext rather than from a parameter.
		data.put("regUserId", ((AppContext) AppContext.getInstance()).user.regUserId);
		return doPost("http://203.0.113.10/qujing_api/topic/delTopicInfo.htm", data);
	}

	/**
	 * 这些接口的data不是字符串,只取header
	 */
	private BBKResult doPost(String url, Map<String, String> data) {
		BBKResult result = null;
		data.put("accessId", "YOUR_ACCESS_ID");
		// accessId is added before the sign so it is covered by it; this also changes the caller's
		// map.
		data.put("sign", MD5Utils.getMd5("YOUR_SECRET_KEY", data));
		String str = HttpUtils.doPost(url, data, null);
		if (StringUtils.isNoEmptyAndIsJson(str)) {
			// Parsed as ResponseStatus; a null result from the parse yields a null BBKResult.
			ResponseStatus status = BeanUtils.json2Bean(str, ResponseStatus.class);
			if (status != null) {
				// A fresh BBKResult carries only the header; its other fields keep their defaults.
				result = new BBKResult();
				result.header = status.header;
			}
		}
		return result;
	}
}
