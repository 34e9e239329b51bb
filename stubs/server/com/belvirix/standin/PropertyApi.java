// Stand-in for the qujing_api backend: ads, news, notices, bills and payment, repairs, complaints, parcels.
package com.belvirix.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.belvirix.standin.BackendStandIn.*;

final class PropertyApi {
	private static final String[] REPAIR = {"", "待接单", "维修中", "待评价", "已完成"}, SUIT = {"待处理", "已回复", "已评价"};
	/** The delivery slots by timeId: those the app's time picker offers. */
	private static final Map<String, String> SLOTS = Map.of("3", "17:00~19:00");

	private PropertyApi() {
	}

	static void install(BackendStandIn s) {
		s.api.put("ad/findAdInfoList.htm", r -> {
			long now = System.currentTimeMillis();
			return ok(s.all("ads", "typeId", r.p("typeId")).stream()
					.filter(a -> v(a, "cellId").isEmpty() || v(a, "cellId").equals(r.p("cellId")))
					.filter(a -> !"1".equals(r.p("timeCon")) || ms(a.get("starttime")) <= now && now <= ms(a.get("endtime")))
					.sorted(Comparator.comparingInt(a -> Integer.parseInt(v(a, "sort")))).collect(Collectors.toList()));
		});
		s.api.put("information/findInformationByPage.htm", r -> ok(page(newest(s.all("infos", "typeId", r.p("typeId"))),
				r, i -> {
					Map<String, Object> x = new LinkedHashMap<>(i);
					x.put("typeName", s.name("infoTypes", i.get("typeId")));
					x.put("starttimeStr", v(i, "starttime").substring(0, 10));
					return x;
				})));
		s.api.put("push/findPushInfoByPage.htm", r -> ok(page(newest(s.all("pushes", "cellId", r.p("cellId", "\0"))), r,
				i -> {
					Map<String, Object> x = new LinkedHashMap<>(i);
					x.put("cellName", v(s.find("cells", "cellId", i.get("cellId")), "cellName"));
					return x;
				})));

		s.api.put("bill/findBillDetailsByPage.htm", r -> {
			String no = r.p("numberId");
			if (no == null)
				return err("缺少房屋信息");
			List<Map<String, Object>> unpaid = s.all("bills", "numberId", no, "typeId", r.p("typeId"), "stateId", "0");
			Map<String, Object> d = page(newest(s.all("bills", "numberId", no, "typeId", r.p("typeId"), "stateId",
					r.p("stateId"))), r, b -> {
						Map<String, Object> x = s.withHouse(b);
						Map<String, Object> u = s.user(owner(s, no));
						x.put("regUserName", u == null ? "" : u.get("regUserName"));
						x.put("mobileNo", u == null ? "" : u.get("mobileNo"));
						x.put("billId", b.get("detailsId"));
						x.put("stateName", "1".equals(b.get("stateId")) ? "已缴" : "未缴");
						x.put("starttimeStamp", String.valueOf(ms(b.get("starttime"))));
						return x;
					});
			d.put("totalMap", m("nopaycount", String.valueOf(unpaid.size()), "totalnopay", String.format("%.2f",
					unpaid.stream().mapToDouble(b -> Double.parseDouble(v(b, "totalMoney"))).sum())));
			return ok(d);
		});
		s.api.put("payment/createAlipayParams.htm", r -> {
			Map<String, Object> b = s.find("bills", "detailsId", r.p("billDetailsId"));
			Map<String, Object> o = s.find("orders", "orderId", r.p("orderId"));
			if (b == null && o == null)
				return m("state", "0001", "msg", "没有找到账单或订单");
			String no = b != null ? "B" + b.get("detailsId") : "O" + o.get("orderId");
			String subject = b != null ? v(b, "billName") : v(s.find("shops", "shopId", o.get("shopId")), "shopName") + "订单";
			String fee = b != null ? v(b, "totalMoney") : String.format("%.2f", total(o));
			return m("state", "0000", "msg", "partner=\"qujing\"&out_trade_no=\"" + no + "\"&subject=\"" + subject
					+ "\"&body=\"" + subject + "\"&total_fee=\"" + fee
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
		});

		s.api.put("repair/addRepairWork.htm", r -> {
			if (r.p("repairTitle") == null)
				return err("请输入报修标题");
			s.t("repairs").add(work(s, r, "repairWorkId", "repair", "stateSort", "1", "cost", "", "repairmanName", "",
					"repairmanPhone", "", "runs", new ArrayList<>(), "repairResult", null));
			return ok(null);
		});
		s.api.put("repair/findRepairWorkByPage.htm", r -> ok(page(newest(s.all("repairs", "regUserId",
				r.p("regUserId", "\0"), "cellId", r.p("cellId"))), r, w -> repair(s, w))));
		s.api.put("repair/findRepairWorkDetail.htm", r -> {
			Map<String, Object> w = s.find("repairs", "repairWorkId", r.p("repairWorkId"));
			return w == null ? err("没有找到报修单") : ok(repair(s, w));
		});
		s.api.put("repair/modiRepairWorkOver.htm", r -> {
			Map<String, Object> w = s.find("repairs", "repairWorkId", r.p("repairWorkId"));
			if (w == null || !"3".equals(w.get("stateSort")))
				return err("该报修单现在不能评价");
			w.put("repairResult", result(r));
			w.put("stateSort", "4");
			return ok(null);
		});

		s.api.put("suit/addSuitWork.htm", r -> {
			if (r.p("suitTitle") == null)
				return err("请输入投诉标题");
			s.t("suits").add(work(s, r, "suitWorkId", "suit", "suitStateId", "0", "suitTypeId", "0", "suitReply", null,
					"suitResult", null));
			return ok(null);
		});
		s.api.put("suit/findSuitWorkByPage.htm", r -> ok(page(newest(s.all("suits", "regUserId", r.p("regUserId", "\0"),
				"cellId", r.p("cellId"))), r, w -> suit(s, w))));
		s.api.put("suit/findSuitWorkDetail.htm", r -> {
			Map<String, Object> w = s.find("suits", "suitWorkId", r.p("suitWorkId"));
			return w == null ? err("没有找到投诉") : ok(suit(s, w));
		});
		s.api.put("suit/modiSuitWorkOver.htm", r -> {
			Map<String, Object> w = s.find("suits", "suitWorkId", r.p("suitWorkId"));
			if (w == null || !"1".equals(w.get("suitStateId")))
				return err("该投诉现在不能评价");
			w.put("suitResult", result(r));
			w.put("suitStateId", "2");
			return ok(null);
		});

		s.api.put("express/findExpressinInfoByPage.htm", r -> ok(page(newest(s.all("expresses", "numberId",
				r.p("numberId", "\0"), "stateId", r.p("stateId"), "inOrOut", "0")), r, e -> express(s, e))));
		s.api.put("express/setReceiveType.htm", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (String id : r.p("expressId", "").split(","))
				if (s.find("expresses", "expressId", id.trim()) != null)
					l.add(s.find("expresses", "expressId", id.trim()));
			if (l.isEmpty())
				return err("请选择快递");
			boolean home = "1".equals(r.p("receivesTypeId"));
			String slot = SLOTS.get(r.p("timeId", ""));
			if (home && slot == null)
				return err("请选择时间");
			for (Map<String, Object> e : l) {
				e.put("receivesTypeId", home ? "1" : "0");
				e.put("appointmentTime", home ? r.p("appointmentTime", "") + " " + slot : "");
				e.put("timeId", home ? r.p("timeId") : "");
				e.put("stateId", "1");
			}
			return ok(null);
		});
		s.api.put("express/findExpressHistory.htm", r -> {
			String uid = r.p("regUserId", "\0");
			List<Object> houses = s.all("userHouses", "regUserId", uid).stream().map(h -> h.get("numberId"))
					.collect(Collectors.toList());
			return ok(page(newest(s.t("expresses").stream().filter(e -> "1".equals(e.get("inOrOut"))
					? uid.equals(e.get("regUserId")) : houses.contains(e.get("numberId")) && !"0".equals(e.get("stateId")))
					.collect(Collectors.toList())), r, e -> express(s, e)));
		});
		s.api.put("express/modiExpressWorkOver.htm", r -> {
			Map<String, Object> e = s.find("expresses", "expressId", r.p("expressId"));
			if (e == null || "1".equals(e.get("isEvaluation")))
				return err("该快递现在不能评价");
			e.put("evaluation", result(r));
			e.put("isEvaluation", "1");
			return ok(null);
		});
		s.api.put("express/findExpressCompanyList.htm", r -> ok(s.t("expressCompanies")));
		s.api.put("express/addSendExpress.htm", r -> { // EMSSendFragment: expressId is the company, houseId the house
			if (s.find("expressCompanies", "expressCompanyId", r.p("expressId")) == null)
				return err("请选择快递公司");
			if (r.p("sendName") == null || r.p("sendPhone") == null || r.p("sendAddress") == null
					|| r.p("targetName") == null || r.p("targetPhone") == null || r.p("targetAddress") == null)
				return err("请填写完整的寄件信息");
			Map<String, Object> e = m("expressId", s.id(), "inOrOut", "1", "stateId", "0", "isEvaluation", "0",
					"expressOrder", "", "starttime", now(), "expressCompanyId", r.p("expressId"), "numberId",
					r.p("houseId", ""));
			for (String k : new String[] {"regUserId", "summary", "sendName", "sendPhone", "sendAddress", "targetName",
					"targetPhone", "targetAddress"})
				e.put(k, r.p(k, ""));
			s.t("expresses").add(e);
			return ok(null);
		});
	}

	private static String owner(BackendStandIn s, String numberId) {
		List<Map<String, Object>> l = s.all("userHouses", "numberId", numberId, "userTypeId", "0");
		return l.isEmpty() ? null : v(l.get(0), "regUserId");
	}

	static double total(Map<String, Object> order) {
		return maps(order.get("lines")).stream()
				.mapToDouble(l -> Double.parseDouble(v(l, "price")) * Integer.parseInt(v(l, "num"))).sum();
	}

	/** A new repair or complaint from the form fields, with the uploaded images img0..img2. */
	private static Map<String, Object> work(BackendStandIn s, Req r, String idKey, String kind, Object... more) {
		Map<String, Object> w = m(idKey, s.id(), "regUserId", r.p("regUserId"), "numberId", r.p("numberId"),
				"cellId", v(s.find("houses", "numberId", r.p("numberId")), "cellId"), "starttime", now(), "imgs",
				r.files("img"));
		for (String k : new String[] {kind + "Title", kind + "Content", "urgentDegree", "contactPerson", "contactPhone",
				"houseName"})
			w.put(k, r.p(k, ""));
		w.putAll(m(more));
		return w;
	}

	private static Map<String, Object> result(Req r) {
		return m("userRecontent", r.p("userRecontent", ""), "replyTitle", r.p("replyTitle", ""), "score",
				r.p("score", "0"), "imgUrlFull", r.file("file"), "starttime", now());
	}

	private static List<Object> imgs(Map<String, Object> w, String idKey) {
		List<Object> l = new ArrayList<>();
		int i = 0;
		for (Object u : (List<?>) w.get("imgs"))
			l.add(m(idKey, w.get(idKey), "imgId", w.get(idKey) + "-" + i++, "imgUrl", u, "imgUrlFull", u));
		return l;
	}

	private static Map<String, Object> repair(BackendStandIn s, Map<String, Object> w) {
		Map<String, Object> x = s.withHouse(w);
		x.remove("imgs");
		x.remove("runs");
		int sort = Integer.parseInt(v(w, "stateSort"));
		x.put("stateId", w.get("stateSort"));
		x.put("stateName", REPAIR[sort]);
		x.put("regUserName", v(s.user(w.get("regUserId")), "regUserName"));
		x.put("mobileNo", w.get("repairmanPhone"));
		x.put("starttimeStamp", String.valueOf(ms(w.get("starttime"))));
		x.put("imgList", imgs(w, "repairWorkId"));
		List<Object> runs = new ArrayList<>();
		int i = 0;
		for (Map<String, Object> run : maps(w.get("runs"))) {
			Map<String, Object> y = new LinkedHashMap<>(run);
			y.putAll(m("workRunId", w.get("repairWorkId") + "-" + i, "repairWorkId", w.get("repairWorkId"),
					"starttimeStamp", String.valueOf(ms(run.get("starttime"))), "userId", w.get("repairmanId"),
					"stateSort", String.valueOf(i + 2), "stateId", String.valueOf(i + 2), "stateName", REPAIR[i + 2]));
			runs.add(y);
			i++;
		}
		x.put("repairRunList", runs);
		return x;
	}

	private static Map<String, Object> suit(BackendStandIn s, Map<String, Object> w) {
		Map<String, Object> x = s.withHouse(w);
		x.remove("imgs");
		x.put("suitStateName", SUIT[Integer.parseInt(v(w, "suitStateId"))]);
		x.put("suitTypeName", "0".equals(w.get("suitTypeId")) ? "投诉" : "建议");
		x.put("stateSort", w.get("suitStateId"));
		x.put("regUserName", v(s.user(w.get("regUserId")), "regUserName"));
		x.put("mobileNo", w.get("contactPhone"));
		x.put("starttimeStamp", String.valueOf(ms(w.get("starttime"))));
		x.put("imgList", imgs(w, "suitWorkId"));
		if (w.get("suitReply") != null) {
			Map<String, Object> rp = new LinkedHashMap<>(map(w.get("suitReply")));
			rp.put("suitWorkId", w.get("suitWorkId"));
			rp.put("replyTimeStamp", String.valueOf(ms(rp.get("replyTime"))));
			x.put("suitReply", rp);
		}
		return x;
	}

	private static Map<String, Object> express(BackendStandIn s, Map<String, Object> e) {
		Map<String, Object> x = s.withHouse(e);
		boolean out = "1".equals(e.get("inOrOut")), home = "1".equals(e.get("receivesTypeId"));
		x.put("expressCompanyName", v(s.find("expressCompanies", "expressCompanyId", e.get("expressCompanyId")),
				"expressCompanyName"));
		x.put("receivesTypeName", v(e, "receivesTypeId").isEmpty() ? "" : home ? "送件上门" : "自己收件");
		x.put("stateName", out ? "待揽件" : new String[] {"待领取", home ? "待送件" : "待自取", "已签收"}[Integer
				.parseInt(v(e, "stateId"))]);
		x.put("starttimeStamp", String.valueOf(ms(e.get("starttime"))));
		x.put("arrivalTimeStamp", String.valueOf(ms(e.get("arrivalTime"))));
		return x;
	}
}
