// Stand-in for the qujing_api backend: users, SMS/invitation codes, places (cities to houses), points, feedback, version.
package com.belvirix.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.belvirix.standin.BackendStandIn.*;

final class UserApi {
	private UserApi() {
	}

	static void install(BackendStandIn s) {
		s.api.put("regUser/login.htm", r -> {
			String name = r.p("loginName", "\0");
			Map<String, Object> u = s.t("users").stream()
					.filter(x -> name.equals(x.get("mobileNo")) || name.equals(x.get("email"))).findFirst().orElse(null);
			if (u == null || !v(u, "password").equals(r.p("password")))
				return err("用户名或密码错误");
			u.put("lastLoginTime", now());
			u.put("loginCount", String.valueOf(Integer.parseInt(v(u, "loginCount")) + 1));
			return ok(s.loginUser(u));
		});
		s.api.put("regUser/findRegUserInfoByUserId.htm", r -> {
			Map<String, Object> u = s.user(r.p("regUserId"));
			return u == null ? err("用户不存在") : ok(s.loginUser(u));
		});
		s.api.put("regUser/createRegCode.htm", r -> {
			String phone = r.p("mobileNo");
			if (phone == null)
				return err("请输入手机号码");
			String code = s.code();
			s.t("codes").add(m("mobileNo", phone, "code", code, "starttime", now(), "used", "0"));
			System.out.println("[qujing stand-in] SMS to " + phone + ": 验证码 " + code);
			return ok(null);
		});
		s.api.put("regUser/regUser.htm", r -> {
			if (s.find("houses", "numberId", r.p("numberId")) == null)
				return err("请选择房屋");
			return register(s, r, r.p("numberId"), "0", r.p("regUserName", ""));
		});
		s.api.put("regUser/invitationCodeReg.htm", r -> {
			Map<String, Object> inv = s.find("invitations", "invitationCode", r.p("invitationCode"));
			if (inv == null || !"0".equals(inv.get("used")))
				return err("邀请码无效");
			Map<String, Object> res = register(s, r, v(inv, "numberId"), r.p("userTypeId", "1"), "");
			if (res.get("data") != null)
				inv.put("used", "1");
			return res;
		});
		s.api.put("regUser/createInvitationCode.htm", r -> {
			String phone = r.p("mobileNo");
			if (phone == null || s.user(r.p("regUserId")) == null)
				return err("请输入家人的手机号码");
			String code = s.code();
			s.t("invitations").add(m("invitationCode", code, "numberId", r.p("numberId"), "regUserId", r.p("regUserId"),
					"mobileNo", phone, "starttime", now(), "used", "0"));
			System.out.println("[qujing stand-in] SMS to " + phone + ": 邀请码 " + code);
			return ok(null);
		});
		s.api.put("regUser/forgetPwd.htm", r -> {
			Map<String, Object> u = s.find("users", "mobileNo", r.p("mobileNo"));
			if (u == null)
				return err("该手机号码未注册");
			if (!useCode(s, r))
				return err("验证码错误");
			u.put("password", r.p("password"));
			return ok(null);
		});
		s.api.put("regUser/modiUserInfo.htm", r -> {
			Map<String, Object> u = s.user(r.p("regUserId"));
			if (u == null)
				return err("用户不存在");
			for (String k : new String[] {"nickName", "regUserName", "email"})
				if (r.p(k) != null)
					u.put(k, r.p(k));
			return ok(null);
		});
		s.api.put("regUser/changeUserPhoto.htm", r -> image(s, r, "photoFull"));
		s.api.put("regUser/changeUserBgImg.htm", r -> image(s, r, "bgImgFull"));
		s.api.put("regUser/changeUserPwd.htm", r -> {
			Map<String, Object> u = s.user(r.p("regUserId"));
			if (u == null || !v(u, "password").equals(r.p("oldPassword")))
				return err("原密码错误");
			u.put("password", r.p("password"));
			return ok(null);
		});

		s.api.put("params/findAllCity.htm", r -> ok(s.t("cities")));
		s.api.put("params/findBuildingListByCity.htm", r -> ok(nest(s.all("houses", "cityId", r.p("cityId", "\0")), 0,
				new String[][] {{"cellId", "companyName", "cellName"}, {"regionId", "regionName"},
						{"buildingId", "buildingName"}, {"unitId", "unitName"}})));
		s.api.put("params/findHouseListByCity.htm", r -> {
			List<Map<String, Object>> hs = s.all("houses", "buildingId", r.p("buildingId", "\0"));
			return hs.isEmpty() ? err("没有这个楼栋的单元信息") : ok(nest(hs, 0, new String[][] {{"unitId", "unitName"}}));
		});
		s.api.put("params/findCellInfoById.htm", r -> {
			Map<String, Object> c = s.find("cells", "cellId", r.p("cellId"));
			return c == null ? err("没有找到小区")
					: ok(pick(c, "latitude", "longitude", "cellAddress", "cellName", "cityId", "cellId"));
		});

		s.api.put("integral/signin.htm", r -> {
			String uid = r.p("regUserId");
			if (s.user(uid) == null)
				return err("用户不存在");
			if (s.all("integrals", "regUserId", uid, "typeId", "1").stream()
					.anyMatch(i -> v(i, "starttime").startsWith(now().substring(0, 10))))
				return err("今天已经签到过了");
			s.t("integrals").add(m("integralId", s.id(), "regUserId", uid, "integral", "5", "content", "每日签到",
					"typeId", "1", "starttime", now(), "isHide", "0"));
			return ok(null);
		});
		s.api.put("integral/findRegUserIntegralByPage.htm", r -> {
			List<Map<String, Object>> l = newest(s.all("integrals", "regUserId", r.p("regUserId", "\0")));
			Map<String, Object> d = page(l, r, i -> {
				Map<String, Object> x = new LinkedHashMap<>(i);
				x.put("starttimeStamp", String.valueOf(ms(i.get("starttime"))));
				return x;
			});
			d.put("totalMap", m("total_integral",
					String.valueOf(l.stream().mapToInt(i -> Integer.parseInt(v(i, "integral"))).sum())));
			return ok(d);
		});

		s.api.put("suit/addAfterFell.htm", r -> {
			if (r.p("content") == null)
				return err("请输入内容");
			s.t("feedbacks").add(m("feedbackId", s.id(), "regUserId", r.p("regUserId"), "content", r.p("content"),
					"starttime", now()));
			return ok(null);
		});

		s.api.put("sysUpdate/findSysUpdate.htm", r -> {
			List<Map<String, Object>> l = s.all("versions", "sysType", r.p("sysType", "1"));
			return l.isEmpty() ? "null" : l.get(l.size() - 1);
		});
	}

	private static boolean useCode(BackendStandIn s, Req r) {
		List<Map<String, Object>> c = s.all("codes", "mobileNo", r.p("mobileNo", "\0"), "used", "0");
		if (c.isEmpty() || !v(c.get(c.size() - 1), "code").equals(r.p("validateCode")))
			return false;
		c.get(c.size() - 1).put("used", "1");
		return true;
	}

	private static Map<String, Object> register(BackendStandIn s, Req r, String numberId, String type, String realName) {
		String phone = r.p("mobileNo");
		if (phone == null || r.p("password") == null)
			return err("请填写手机号码和密码");
		if (s.find("users", "mobileNo", phone) != null)
			return err("该手机号码已注册");
		if (!useCode(s, r))
			return err("验证码错误");
		String id = s.id();
		Map<String, Object> u = m("regUserId", id, "mobileNo", phone, "password", r.p("password"), "regUserName",
				realName, "nickName", r.p("nickName", phone), "email", "", "photoFull", "", "bgImgFull", "",
				"idCardLast4", "", "disableSpeak", "0", "starttime", now(), "lastLoginTime", now(), "loginCount", "1");
		s.t("users").add(u);
		s.t("userHouses").add(m("regUserId", id, "numberId", numberId, "userTypeId", type));
		return ok(s.loginUser(u));
	}

	private static Map<String, Object> image(BackendStandIn s, Req r, String field) {
		Map<String, Object> u = s.user(r.p("regUserId"));
		String url = r.file("file");
		if (u == null || url == null)
			return err("上传失败");
		u.put(field, url);
		return ok(url);
	}

	/** Groups house rows into the registration tree, one level per key group, houses as leaves. */
	private static List<Object> nest(List<Map<String, Object>> rows, int lv, String[][] levels) {
		List<Object> l = new ArrayList<>();
		if (lv == levels.length) {
			rows.forEach(h -> l.add(pick(h, "numberId", "numberName")));
			return l;
		}
		Map<Object, List<Map<String, Object>>> g = new LinkedHashMap<>();
		rows.forEach(h -> g.computeIfAbsent(h.get(levels[lv][0]), k -> new ArrayList<>()).add(h));
		g.values().forEach(hs -> {
			Map<String, Object> n = pick(hs.get(0), levels[lv]);
			n.put("subList", nest(hs, lv + 1, levels));
			l.add(n);
		});
		return l;
	}
}
