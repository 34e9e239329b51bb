// Stand-in for the qujing_api backend: community activities, topics (replies, hearts, follows), postings.
package com.belvirix.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.belvirix.standin.BackendStandIn.*;

final class CommunityApi {
	private CommunityApi() {
	}

	static void install(BackendStandIn s) {
		s.api.put("activity/findCellActivityByPage.htm", r -> {
			String joined = r.p("joinUserId");
			return ok(page(newest(s.all("activities", "cellId", r.p("cellId"), "regUserId", r.p("regUserId")).stream()
					.filter(a -> joined == null || !s.all("activityMembers", "activityId", a.get("activityId"),
							"regUserId", joined).isEmpty())
					.collect(Collectors.toList())), r, a -> activity(s, a)));
		});
		s.api.put("activity/findCellActivityById.htm", r -> {
			Map<String, Object> a = s.find("activities", "activityId", r.p("activityId"));
			if (a == null)
				return err("没有找到该活动");
			Map<String, Object> x = activity(s, a);
			x.put("isJoin", s.all("activityMembers", "activityId", a.get("activityId"), "regUserId",
					r.p("regUserId", "\0")).isEmpty() ? "0" : "1");
			return ok(x);
		});
		s.api.put("activity/addCancelInActivity.htm", r -> {
			Map<String, Object> a = s.find("activities", "activityId", r.p("activityId"));
			if (a == null || s.user(r.p("regUserId")) == null)
				return err("没有找到该活动");
			List<Map<String, Object>> me = s.all("activityMembers", "activityId", a.get("activityId"), "regUserId",
					r.p("regUserId"));
			if (!me.isEmpty()) {
				s.t("activityMembers").removeAll(me);
				return ok(null);
			}
			if (System.currentTimeMillis() > ms(a.get("cutoffTime")) + 86400000L)
				return err("报名已截止");
			int max = Integer.parseInt(v(a, "totalCount").isEmpty() ? "0" : v(a, "totalCount"));
			if (max > 0 && s.all("activityMembers", "activityId", a.get("activityId")).size() >= max)
				return err("报名人数已满");
			s.t("activityMembers").add(m("activityId", a.get("activityId"), "regUserId", r.p("regUserId"), "starttime",
					now()));
			return ok(null);
		});
		s.api.put("activity/findCellActivityUserByPage.htm", r -> ok(page(s.all("activityMembers", "activityId",
				r.p("activityId", "\0")), r, j -> pick(s.user(j.get("regUserId")), "regUserId", "regUserName", "nickName",
						"mobileNo", "idCardLast4"))));
		s.api.put("activity/addActivityForApp.htm", r -> {
			if (r.p("activityName") == null || ms(r.p("starttime")) == 0 || ms(r.p("endtime")) == 0
					|| ms(r.p("cutoffTime")) == 0 || s.user(r.p("regUserId")) == null)
				return err("请填写完整的活动信息");
			Map<String, Object> a = m("activityId", s.id(), "starttime", fmt(ms(r.p("starttime"))), "endtime",
					fmt(ms(r.p("endtime")) + 86399000L), "cutoffTime", fmt(ms(r.p("cutoffTime")) + 86399000L),
					"imgUrlFull", r.files("file").stream().findFirst().orElse(""));
			for (String k : new String[] {"cellId", "regUserId", "activityName", "content", "address", "phone",
					"contactMan", "totalCount"})
				a.put(k, r.p(k, ""));
			a.put("qq", "");
			s.t("activities").add(a);
			return ok(null);
		});

		s.api.put("topic/findTopicInfoByPage.htm", r -> topics(s, r, t -> (r.p("typeId") == null
				|| r.p("typeId").equals(v(t, "typeId"))) && (r.p("cellId") == null || r.p("cellId").equals(t.get("cellId")))
				&& (r.p("regUserId") == null || r.p("regUserId").equals(t.get("regUserId"))), r.p("viewRegUserId")));
		s.api.put("topic/findTopicInfoByAttention.htm", r -> topics(s, r, t -> !s.all("follows", "mainRegUserId",
				r.p("regUserId", "\0"), "regUserId", t.get("regUserId")).isEmpty(), r.p("regUserId")));
		s.api.put("topic/findTopicInfoByReply.htm", r -> topics(s, r, t -> !s.all("replies", "topicId",
				t.get("topicId"), "regUserId", r.p("regUserId", "\0")).isEmpty(), r.p("regUserId")));
		s.api.put("topic/findTopicInfoByHeart.htm", r -> topics(s, r, t -> !s.all("hearts", "topicId",
				t.get("topicId"), "regUserId", r.p("regUserId", "\0")).isEmpty(), r.p("regUserId")));
		s.api.put("topic/findTopicInfoById.htm", r -> {
			Map<String, Object> t = s.find("topics", "topicId", r.p("topicId"));
			return t == null || !"0".equals(t.get("stateId")) ? err("没有找到帖子") : ok(topic(s, t, r.p("regUserId")));
		});
		s.api.put("topic/addTopicInfo.htm", r -> {
			List<String> imgs = r.files("file");
			int type = r.n("typeId", -1);
			if (s.user(r.p("regUserId")) == null || type < 0 || type > 4 || imgs.isEmpty() && r.p("content") == null)
				return err("发布失败，请填写内容并选择图片");
			s.t("topics").add(m("topicId", s.id(), "regUserId", r.p("regUserId"), "cellId", r.p("cellId", ""), "typeId",
					String.valueOf(type), "content", r.p("content", ""), "starttime", now(), "stateId", "0", "imgs", imgs));
			return ok(null);
		});
		s.api.put("topic/delTopicInfo.htm", r -> {
			Map<String, Object> t = s.find("topics", "topicId", r.p("topicId"));
			if (t == null || r.p("regUserId") != null && !r.p("regUserId").equals(t.get("regUserId")))
				return err("只能删除自己的帖子");
			t.put("stateId", "1");
			return ok(null);
		});
		s.api.put("topic/addTopicReply.htm", r -> {
			if (s.find("topics", "topicId", r.p("topicId")) == null || s.user(r.p("regUserId")) == null
					|| r.p("replyContent") == null)
				return err("回复失败");
			Map<String, Object> rp = m("replyId", s.id(), "topicId", r.p("topicId"), "regUserId", r.p("regUserId"),
					"replyContent", r.p("replyContent"), "replyTime", now());
			s.t("replies").add(rp);
			return ok(reply(s, rp));
		});
		s.api.put("topic/addTopicHeart.htm", r -> relation(s, r, "hearts", "topicId", true));
		s.api.put("topic/delTopicHeart.htm", r -> relation(s, r, "hearts", "topicId", false));
		s.api.put("topic/addTopicAttnetion.htm", r -> relation(s, r, "follows", "mainRegUserId", true));
		s.api.put("topic/delTopicAttnetion.htm", r -> relation(s, r, "follows", "mainRegUserId", false));

		s.api.put("business/addBusinessInfoForApp.htm", r -> {
			String img = r.file("file");
			if (r.p("title") == null || img == null || s.user(r.p("userId")) == null)
				return err("请填写标题并选择照片");
			Map<String, Object> b = m("businessId", s.id(), "imgUrlFull", img, "starttime", now(), "area", "");
			for (String k : new String[] {"typeId", "title", "content", "phone", "price", "userId"})
				b.put(k, r.p(k, ""));
			s.t("businesses").add(b);
			return ok(null);
		});
		s.api.put("business/findBusinessInfoByPage.htm", r -> ok(page(newest(s.all("businesses", "typeId",
				r.p("typeId"))), r, b -> {
					Map<String, Object> x = new LinkedHashMap<>(b);
					x.putAll(m("userName", v(s.user(b.get("userId")), "nickName"), "typeName",
							s.name("businessTypes", b.get("typeId")), "stateName", "发布中", "infoFromName", "个人",
							"priceUnit", "0", "priceUnitName", "元"));
					return x;
				})));
	}

	private static Map<String, Object> activity(BackendStandIn s, Map<String, Object> a) {
		Map<String, Object> x = new LinkedHashMap<>(a);
		x.put("cellName", v(s.find("cells", "cellId", a.get("cellId")), "cellName"));
		x.put("imgUrl", a.get("imgUrlFull"));
		x.put("userCount", String.valueOf(s.all("activityMembers", "activityId", a.get("activityId")).size()));
		for (String k : new String[] {"starttime", "endtime", "cutoffTime"})
			x.put(k + "Stamp", ms(a.get(k)) / 1000);
		return x;
	}

	/** The visible topics matching f, newest first, one page, seen by the viewer. */
	private static Map<String, Object> topics(BackendStandIn s, Req r, Predicate<Map<String, Object>> f, String viewer) {
		return ok(page(newest(s.all("topics", "stateId", "0").stream().filter(f).collect(Collectors.toList())), r,
				t -> topic(s, t, viewer)));
	}

	private static Map<String, Object> topic(BackendStandIn s, Map<String, Object> t, String viewer) {
		Map<String, Object> x = new LinkedHashMap<>(t), u = s.user(t.get("regUserId"));
		Object id = t.get("topicId"), author = t.get("regUserId");
		String me = viewer == null ? "\0" : viewer;
		x.remove("imgs");
		x.putAll(pick(u, "regUserName", "nickName", "photoFull"));
		x.put("photo", u.get("photoFull"));
		x.put("typeId", Integer.parseInt(v(t, "typeId")));
		x.put("typeName", s.name("topicTypes", t.get("typeId")));
		x.put("stateName", "正常");
		x.put("cellName", v(s.find("cells", "cellId", t.get("cellId")), "cellName"));
		x.put("starttimeStamp", String.valueOf(ms(t.get("starttime"))));
		List<Object> imgs = new ArrayList<>();
		for (Object url : (List<?>) t.get("imgs"))
			imgs.add(m("topicId", id, "imgId", id + "-" + imgs.size(), "imgUrl", url, "imgUrlFull", url));
		x.put("imgList", imgs);
		x.put("imgUrlList", t.get("imgs"));
		List<Map<String, Object>> replies = newest(s.all("replies", "topicId", id));
		x.put("replyList", replies.stream().map(rp -> reply(s, rp)).collect(Collectors.toList()));
		x.put("replyCount", replies.size());
		x.put("heartCount", s.all("hearts", "topicId", id).size());
		x.put("attentionCount", s.all("follows", "regUserId", author).size());
		x.put("isHeart", s.all("hearts", "topicId", id, "regUserId", me).isEmpty() ? 0 : 1);
		x.put("isAttention", s.all("follows", "mainRegUserId", me, "regUserId", author).isEmpty() ? 0 : 1);
		x.put("isReply", s.all("replies", "topicId", id, "regUserId", me).isEmpty() ? 0 : 1);
		return x;
	}

	private static Map<String, Object> reply(BackendStandIn s, Map<String, Object> rp) {
		Map<String, Object> x = new LinkedHashMap<>(rp);
		x.putAll(pick(s.user(rp.get("regUserId")), "regUserName", "nickName", "photoFull"));
		x.put("replyTimeStamp", String.valueOf(ms(rp.get("replyTime"))));
		x.put("stateId", "0");
		x.put("stateName", "正常");
		return x;
	}

	/** Adds (idempotent) or removes a (key, regUserId) pair: hearts by topicId, follows by mainRegUserId. */
	private static Map<String, Object> relation(BackendStandIn s, Req r, String table, String key, boolean add) {
		String a = r.p(key), b = r.p("regUserId");
		if (s.user(b) == null || (key.equals("topicId") ? s.find("topics", "topicId", a) : s.user(a)) == null)
			return err("操作失败");
		if (key.equals("mainRegUserId") && a.equals(b))
			return err("不能关注自己");
		List<Map<String, Object>> l = s.all(table, key, a, "regUserId", b);
		if (!add)
			s.t(table).removeAll(l);
		else if (l.isEmpty())
			s.t(table).add(m(key, a, "regUserId", b, "starttime", now()));
		return ok(null);
	}
}
