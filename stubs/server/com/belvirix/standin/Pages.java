// Stand-in for the qujing_api backend: the HTML pages (app/*.htm) the app opens in WebViews, built from the state.
package com.belvirix.standin;

import java.util.Map;

import static com.belvirix.standin.BackendStandIn.*;

final class Pages {
	private Pages() {
	}

	static void install(BackendStandIn s) {
		s.api.put("app/adDetail.htm", r -> item(s.find("ads", "adId", r.p("adId")), "adName", "starttime", "synopsis"));
		s.api.put("app/pushDetail.htm", r -> item(s.find("pushes", "pushId", r.p("pushId")), "title", "starttime", ""));
		s.api.put("app/infoDetail.htm", r -> item(s.find("infos", "infoId", r.p("infoId")), "infoName", "starttime",
				"synopsis"));
		s.api.put("app/businessDetail.htm", r -> {
			Map<String, Object> b = s.find("businesses", "businessId", r.p("businessId"));
			return b == null ? missing() : html(v(b, "title"), img(b) + p(v(b, "starttime")) + p("价格：" + v(b, "price"))
					+ p(v(b, "content")) + tel("联系电话", v(b, "phone")));
		});
		s.api.put("app/shopDetail.htm", r -> {
			Map<String, Object> sh = s.find("shops", "shopId", r.p("shopId"));
			return sh == null ? missing() : html(v(sh, "shopName"), img(sh) + p("地址：" + v(sh, "shopAddress"))
					+ p(v(sh, "remark")) + tel("电话", v(sh, "phone")) + "<p><a href=\"" + BASE + "app/shopMap\">查看地图</a></p>");
		});
		s.api.put("app/cellInfo.htm", r -> {
			Map<String, Object> c = s.find("cells", "cellId", r.p("cellId"));
			return c == null ? missing() : html(v(c, "cellName"), p("地址：" + v(c, "cellAddress")) + p("物业公司："
					+ v(c, "companyName")) + v(c, "intro") + tel("物业电话", v(c, "phone")));
		});
		s.api.put("app/yellowPage.htm", r -> {
			StringBuilder b = new StringBuilder(text(s, "yellowPage"));
			b.append("<p><a href=\"").append(BASE).append("app/telphone\">拨打本小区物业电话</a></p>");
			for (Map<String, Object> sh : s.t("shops"))
				b.append(tel(esc(v(sh, "shopName")), v(sh, "phone")));
			return html(title(s, "yellowPage"), b.toString());
		});
		s.api.put("app/*", r -> {
			String name = r.path.substring(4).replace(".htm", "");
			return s.find("pages", "name", name) == null ? null : html(title(s, name), text(s, name));
		});
	}

	private static String title(BackendStandIn s, String name) {
		return v(s.find("pages", "name", name), "title");
	}

	private static String text(BackendStandIn s, String name) {
		return v(s.find("pages", "name", name), "html");
	}

	private static String item(Map<String, Object> row, String title, String time, String summary) {
		return row == null ? missing() : html(v(row, title), p(v(row, time)) + img(row) + p(v(row, summary))
				+ p(v(row, "content")) + (v(row, "phone").isEmpty() ? "" : tel("联系电话", v(row, "phone"))));
	}

	private static String img(Map<String, Object> row) {
		return v(row, "imgUrlFull").isEmpty() ? "" : "<img style=\"width:100%\" src=\"" + row.get("imgUrlFull") + "\">";
	}

	private static String p(String text) {
		return text.isEmpty() ? "" : "<p>" + esc(text) + "</p>";
	}

	private static String tel(String label, String phone) {
		return "<p>" + label + "：<a href=\"tel:" + phone + "\">" + phone + "</a></p>";
	}

	private static String missing() {
		return html("没有找到", "<p>该内容不存在或已删除</p>");
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}
}
