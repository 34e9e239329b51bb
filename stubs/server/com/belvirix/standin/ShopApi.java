// Stand-in for the qujing_api backend: shop types, shops, commodity classes, goods, favourites, orders.
package com.belvirix.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.belvirix.standin.BackendStandIn.*;

final class ShopApi {
	private ShopApi() {
	}

	static void install(BackendStandIn s) {
		s.api.put("shop/findShopTypeList.htm", r -> ok(s.all("shopTypes", "classType", r.p("classType")).stream()
				.sorted(Comparator.comparingInt(t -> Integer.parseInt(v(t, "sort")))).map(t -> {
					Map<String, Object> x = new LinkedHashMap<>(t);
					x.put("imgUrl", t.get("imgUrlFull"));
					return x;
				}).collect(Collectors.toList())));
		s.api.put("shop/findAllPeripheralShopList.htm", r -> ok(s.all("shops", "cellId", r.p("cellId", "\0")).stream()
				.map(p -> m("cellId", p.get("cellId"), "cellName", v(s.find("cells", "cellId", p.get("cellId")), "cellName"),
						"shopId", p.get("shopId"), "shopName", p.get("shopName"), "latitude", p.get("latitude"),
						"longitude", p.get("longitude"), "phone1", p.get("phone"), "phone2", "", "sorce", p.get("sorce")))
				.collect(Collectors.toList())));
		s.api.put("shop/findShopInfoByPage.htm", r -> {
			double lat = Double.parseDouble(r.p("latitude", "NaN")), lng = Double.parseDouble(r.p("longitude", "NaN"));
			List<Map<String, Object>> l = s.all("shops", "shopTypeId", r.p("shopTypeId")).stream().map(p -> {
				Map<String, Object> x = new LinkedHashMap<>(p);
				double d = km(lat, lng, Double.parseDouble(v(p, "latitude")), Double.parseDouble(v(p, "longitude")));
				x.put("distance", Double.isNaN(d) ? 0.0 : Math.round(d * 100) / 100.0);
				x.put("shopTypeName", v(s.find("shopTypes", "shopTypeId", p.get("shopTypeId")), "shopTypeName"));
				x.put("imgUrl", p.get("imgUrlFull"));
				x.put("stateId", "0");
				x.put("stateName", "营业中");
				x.put("heartCount", "0");
				return x;
			}).sorted(Comparator.comparingDouble(x -> (Double) x.get("distance"))).collect(Collectors.toList());
			return ok(page(l, r, x -> x));
		});

		s.api.put("commodity/findCommodityClassByPage.htm", r -> ok(page(s.t("commodityClasses").stream()
				.sorted(Comparator.comparingInt(c -> Integer.parseInt(v(c, "sort")))).collect(Collectors.toList()), r,
				c -> {
					Map<String, Object> x = new LinkedHashMap<>(c);
					x.put("imgUrl", c.get("imgUrlFull"));
					return x;
				})));
		s.api.put("commodity/findSaleCommodityByPage.htm", r -> goods(s, r));
		s.api.put("commodity/findCommodityByPage.htm", r -> goods(s, r));
		s.api.put("commodity/findCollectionByPage.htm", r -> {
			String uid = r.p("regUserId", "\0");
			return ok(page(newest(s.all("collections", "regUserId", uid)), r,
					c -> good(s, s.find("commodities", "commodityId", c.get("commodityId")), uid)));
		});
		s.api.put("commodity/findCommodityById.htm", r -> {
			Map<String, Object> c = s.find("commodities", "commodityId", r.p("commodityId"));
			if (c == null)
				return err("没有找到该商品");
			Map<String, Object> x = good(s, c, r.p("regUserId"));
			List<Object> props = new ArrayList<>();
			StringBuilder text = new StringBuilder();
			map(c.get("props")).forEach((name, values) -> {
				List<Object> vl = new ArrayList<>();
				for (String val : values.toString().split(","))
					vl.add(m("properyValueName", val));
				props.add(m("commodityId", c.get("commodityId"), "properyId", c.get("commodityId") + "-" + props.size(),
						"properyName", name, "valueList", vl));
				text.append(text.length() > 0 ? ";" : "").append(name).append(':').append(values);
			});
			x.put("properyList", props);
			x.put("propertys", text.toString());
			return ok(x);
		});
		s.api.put("commodity/addCollection.htm", r -> {
			if (s.user(r.p("regUserId")) == null || s.find("commodities", "commodityId", r.p("commodityId")) == null)
				return err("收藏失败");
			if (s.all("collections", "regUserId", r.p("regUserId"), "commodityId", r.p("commodityId")).isEmpty())
				s.t("collections").add(m("regUserId", r.p("regUserId"), "commodityId", r.p("commodityId"), "starttime",
						now()));
			return ok(null);
		});
		s.api.put("commodity/delCollection.htm", r -> {
			s.t("collections").removeAll(s.all("collections", "regUserId", r.p("regUserId", "\0"), "commodityId",
					r.p("commodityId", "\0")));
			return ok(null);
		});

		s.api.put("order/orderSubmit.htm", r -> {
			try {
				JSONObject o = new JSONObject(r.p("orderJson", "{}"));
				JSONArray shops = o.optJSONArray("shopList");
				if (s.user(o.optString("regUserId")) == null || shops == null || shops.length() == 0)
					return err("下单失败");
				List<Map<String, Object>> orders = new ArrayList<>();
				for (int i = 0; i < shops.length(); i++) {
					JSONArray cl = shops.getJSONObject(i).getJSONArray("commodityList");
					List<Object> lines = new ArrayList<>();
					for (int j = 0; j < cl.length(); j++) {
						JSONObject l = cl.getJSONObject(j);
						Map<String, Object> c = s.find("commodities", "commodityId", l.optString("commodityId"));
						if (c == null || l.optInt("num") < 1)
							return err("商品已下架");
						lines.add(m("commodityId", c.get("commodityId"), "num", l.optInt("num"), "skuName",
								l.optString("skuName", ""), "price", c.get("price")));
					}
					orders.add(m("orderId", s.id(), "regUserId", o.optString("regUserId"), "shopId",
							shops.getJSONObject(i).optString("shopId"), "phone", o.optString("phone"), "receivingAddress",
							o.optString("receivingAddress"), "receivingUserName", o.optString("receivingUserName"),
							"remark", o.optString("remark", ""), "stateId", 0, "stateName", "未付款", "starttime", now(),
							"lines", lines));
				}
				s.t("orders").addAll(orders);
				return ok(null);
			} catch (JSONException e) {
				return err("下单失败");
			}
		});
		s.api.put("order/findOrderByPage.htm", r -> ok(page(newest(s.all("orders", "regUserId", r.p("regUserId", "\0"))),
				r, o -> {
					Map<String, Object> x = new LinkedHashMap<>(o);
					x.remove("lines");
					x.put("shopName", v(s.find("shops", "shopId", o.get("shopId")), "shopName"));
					x.put("regUserName", v(s.user(o.get("regUserId")), "regUserName"));
					x.put("totalPrice", String.format("%.2f", PropertyApi.total(o)));
					x.put("starttimeStamp", String.valueOf(ms(o.get("starttime"))));
					x.put("payTimeStamp", o.get("payTime") == null ? "" : String.valueOf(ms(o.get("payTime"))));
					x.put("sendTimeStamp", o.get("sendTime") == null ? "" : String.valueOf(ms(o.get("sendTime"))));
					List<Object> cl = new ArrayList<>();
					for (Map<String, Object> l : maps(o.get("lines"))) {
						Map<String, Object> c = s.find("commodities", "commodityId", l.get("commodityId"));
						cl.add(m("commodityId", l.get("commodityId"), "commodityName", c.get("commodityName"), "num",
								l.get("num"), "skuName", l.get("skuName"), "price", Double.parseDouble(v(l, "price")),
								"imgUrlFull", ((List<?>) c.get("imgs")).get(0), "orderId", o.get("orderId")));
					}
					x.put("commodityList", cl);
					return x;
				})));
	}

	/** Goods by class (a commodity class or, from the shop-type grid, a shop type) or by shop; stateId 0 = on sale. */
	private static Map<String, Object> goods(BackendStandIn s, Req r) {
		String cls = r.p("classId");
		List<Map<String, Object>> l = s.all("commodities", "shopId", r.p("shopId"), "stateId", r.p("stateId")).stream()
				.filter(c -> cls == null || cls.equals(c.get("classId"))
						|| cls.equals(v(s.find("shops", "shopId", c.get("shopId")), "shopTypeId")))
				.collect(Collectors.toList());
		return ok(page(l, r, c -> good(s, c, r.p("regUserId"))));
	}

	private static Map<String, Object> good(BackendStandIn s, Map<String, Object> c, String uid) {
		Map<String, Object> x = new LinkedHashMap<>(c);
		x.remove("imgs");
		x.remove("props");
		x.put("className", v(s.find("commodityClasses", "classId", c.get("classId")), "className"));
		x.put("shopName", v(s.find("shops", "shopId", c.get("shopId")), "shopName"));
		x.put("stateName", "0".equals(c.get("stateId")) ? "在售" : "已下架");
		x.put("isCollection", s.all("collections", "regUserId", uid == null ? "\0" : uid, "commodityId",
				c.get("commodityId")).isEmpty() ? "0" : "1");
		List<Object> imgs = new ArrayList<>();
		for (Object u : (List<?>) c.get("imgs"))
			imgs.add(m("imgId", c.get("commodityId") + "-" + imgs.size(), "commodityId", c.get("commodityId"), "imgUrl",
					u, "imgUrlFull", u));
		x.put("imgList", imgs);
		return x;
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
