// Stand-in for the qujing_api backend: HTTP server, SOCKS5 front, in-memory state loaded from seed.json.
package com.belvirix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The qujing_api backend, in memory. {@link #start()} listens on 127.0.0.1 (ephemeral port) behind a SOCKS5 relay on
 * 127.0.0.1:${socksProxyPort}. Tests read the stored state through {@link #table(String)}.
 */
public class BackendStandIn {
	static final String BASE = "http://203.0.113.10/qujing_api/";
	final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
	final Map<String, Function<Req, Object>> api = new HashMap<>();
	/** A test's answer for a path, in place of the computed one; {@link #DROP} closes the connection unanswered. */
	public static final String DROP = "\0drop";
	private final Map<String, String> answers = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Set<String> seeded = new HashSet<>();
	private final Random rnd = new Random();
	private final long loaded = System.currentTimeMillis();
	private long seq = 100000;
	private final HttpServer http;
	private final Socks5Relay relay;

	public static BackendStandIn start() {
		try {
			return new BackendStandIn();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private BackendStandIn() throws IOException, JSONException {
		Map<String, Object> seed = map(plain(new JSONTokener(new String(
				BackendStandIn.class.getResourceAsStream("seed.json").readAllBytes(), UTF_8)).nextValue()));
		seed.forEach((k, v) -> db.put(k, maps(v)));
		for (Map<String, Object> c : t("cells"))
			for (Map<String, Object> rg : maps(c.remove("regions")))
				for (Map<String, Object> bd : maps(rg.remove("buildings")))
					for (Map<String, Object> u : maps(bd.remove("units")))
						map(u.remove("houses")).forEach((id, name) -> {
							Map<String, Object> h = pick(c, "cellId", "cellName", "cityId", "companyName", "phone");
							h.putAll(rg);
							h.putAll(bd);
							h.putAll(u);
							h.put("numberId", id);
							h.put("numberName", name);
							t("houses").add(h);
						});
		UserApi.install(this);
		PropertyApi.install(this);
		ShopApi.install(this);
		CommunityApi.install(this);
		Pages.install(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", this::handle);
		http.start();
		relay = new Socks5Relay(Integer.getInteger("socksProxyPort", 39181), http.getAddress().getPort());
	}

	public void close() {
		relay.close();
		http.stop(0);
	}

	/** Live rows of a table (users, houses, codes, invitations, repairs, suits, feedbacks, expresses, orders, ...). */
	public List<Map<String, Object>> table(String name) {
		return t(name);
	}

	/** The last SMS verification code made for this phone (also printed to System.out), or null. */
	public String lastCode(String phone) {
		List<Map<String, Object>> c = all("codes", "mobileNo", phone);
		return c.isEmpty() ? null : v(c.get(c.size() - 1), "code");
	}

	/** For a test: the path (as "bill/findBillList.htm") answers with this body from now on; null restores it. */
	public synchronized void answer(String path, String body) {
		if (body == null)
			answers.remove(path);
		else
			answers.put(path, body);
	}

	/** Marks a bill (its detailsId) or an order (its orderId) paid, as the payment notice of a real backend would. */
	public synchronized void markPaid(String id) {
		Map<String, Object> b = find("bills", "detailsId", id);
		if (b != null) {
			b.put("stateId", "1");
		} else {
			b = find("orders", "orderId", id);
			b.put("stateId", 1);
			b.put("stateName", "已付款");
		}
		b.put("payTime", now());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/qujing_api/", "");
		byte[] out = null;
		String type = "application/json;charset=UTF-8";
		if (DROP.equals(answers.get(path))) {
			ex.close();
			return;
		}
		try {
			if (answers.containsKey(path)) {
				out = answers.get(path).getBytes(UTF_8);
			} else if (path.startsWith("img/")) {
				path = path.replaceFirst("_(50|200|400W)$", "");
				out = image(path);
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				Function<Req, Object> h = api.getOrDefault(path, path.startsWith("app/") ? api.get("app/*") : null);
				Object res = h == null ? null : h.apply(new Req(this, ex, path));
				if (res instanceof String && ((String) res).startsWith("<"))
					type = "text/html;charset=UTF-8";
				if (res != null)
					out = (res instanceof Map ? new JSONObject((Map<?, ?>) res).toString() : res.toString()).getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = new JSONObject(err("服务器错误: " + e)).toString().getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close"); // no pooled connections that outlive this stand-in
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private byte[] image(String path) throws IOException {
		if (!files.containsKey(path) && seeded.contains(path)) {
			BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((path.hashCode() & 255) / 255f, 0.5f, 0.9f));
			g.fillRect(0, 0, 120, 120);
			g.setColor(Color.WHITE);
			g.fillOval(30, 30, 60, 60);
			g.dispose();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			files.put(path, b.toByteArray());
		}
		return files.get(path);
	}

	/** Stores an uploaded image and returns its absolute URL. */
	String save(byte[] data, String ext) {
		String p = "img/u" + id() + ext;
		files.put(p, data);
		return BASE + p;
	}

	String id() {
		return String.valueOf(++seq);
	}

	String code() {
		return String.format("%06d", rnd.nextInt(1000000));
	}

	List<Map<String, Object>> t(String name) {
		return db.computeIfAbsent(name, k -> new ArrayList<>());
	}

	Map<String, Object> find(String table, String key, Object val) {
		List<Map<String, Object>> l = all(table, key, val == null ? "\0" : val);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Rows whose fields equal the given key/value pairs; a null value does not filter. */
	List<Map<String, Object>> all(String table, Object... kv) {
		return t(table).stream().filter(r -> {
			for (int i = 0; i < kv.length; i += 2)
				if (kv[i + 1] != null && !v(r, (String) kv[i]).equals(kv[i + 1].toString()))
					return false;
			return true;
		}).collect(Collectors.toList());
	}

	Map<String, Object> user(Object id) {
		return find("users", "regUserId", id);
	}

	/** A copy of the row with the address fields of its house (numberId). */
	Map<String, Object> withHouse(Map<String, Object> row) {
		Map<String, Object> r = new LinkedHashMap<>(row);
		Map<String, Object> h = find("houses", "numberId", row.get("numberId"));
		if (h != null)
			r.putAll(pick(h, "cellId", "cellName", "regionId", "regionName", "buildingId", "buildingName", "unitId",
					"unitName", "numberName"));
		return r;
	}

	Map<String, Object> loginUser(Map<String, Object> u) {
		Map<String, Object> r = new LinkedHashMap<>(u);
		r.remove("password");
		r.put("remainingIntegral", String.valueOf(all("integrals", "regUserId", u.get("regUserId")).stream()
				.mapToInt(i -> Integer.parseInt(v(i, "integral"))).sum()));
		List<Object> hs = new ArrayList<>();
		for (Map<String, Object> uh : all("userHouses", "regUserId", u.get("regUserId"))) {
			Map<String, Object> h = new LinkedHashMap<>(find("houses", "numberId", uh.get("numberId")));
			h.putAll(uh);
			h.put("userTypeName", new String[] {"业主", "家属", "租户"}[Integer.parseInt(v(uh, "userTypeId"))]);
			h.put("userStateId", "1");
			h.put("userStateName", "正常");
			hs.add(h);
		}
		r.put("rhUserHouseList", hs);
		return r;
	}

	String name(String table, Object typeId) {
		Map<String, Object> r = find(table, "typeId", typeId);
		return r == null ? "" : v(r, "typeName");
	}

	static Map<String, Object> ok(Object data) {
		return m("header", m("state", "0000", "msg", "成功"), "data", data);
	}

	static Map<String, Object> err(String msg) {
		return m("header", m("state", "0001", "msg", msg), "data", null);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : keys)
			r.put(k, row.get(k));
		return r;
	}

	static String v(Map<String, Object> row, String key) {
		Object o = row.get(key);
		return o == null ? "" : o.toString();
	}

	/** One page of rows as {totalRecord, totalPage, curPageNO, pageSize, resultsList}, mapped by f. */
	static Map<String, Object> page(List<Map<String, Object>> rows, Req r, Function<Map<String, Object>, Object> f) {
		int size = Math.max(1, r.n("countPerPages", 20)), no = Math.max(1, r.n("pageNumbers", 1));
		List<Object> l = rows.stream().skip((long) (no - 1) * size).limit(size).map(f).collect(Collectors.toList());
		return m("totalRecord", rows.size(), "totalPage", (rows.size() + size - 1) / size, "curPageNO", no,
				"pageSize", size, "resultsList", l);
	}

	/** Newest first: later rows first, then by starttime descending. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> l = new ArrayList<>(rows);
		Collections.reverse(l);
		l.sort(Comparator.comparing((Map<String, Object> x) -> v(x, "starttime")).reversed());
		return l;
	}

	static String now() {
		return fmt(System.currentTimeMillis());
	}

	static String fmt(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(ms);
	}

	/** Epoch ms of "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd"; 0 when it does not parse. */
	static long ms(Object time) {
		String s = time == null ? "" : time.toString().replace('-', '/');
		try {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(s.length() == 10 ? s + " 00:00:00" : s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> maps(Object o) {
		return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
	}

	/** Seed JSON to maps and lists; "img/..." becomes an absolute image URL, "@N" a time N days from start. */
	private Object plain(Object o) {
		if (o instanceof JSONObject) {
			Map<String, Object> r = new LinkedHashMap<>();
			for (Iterator<String> i = ((JSONObject) o).keys(); i.hasNext();) {
				String k = i.next();
				r.put(k, plain(((JSONObject) o).opt(k)));
			}
			return r;
		}
		if (o instanceof JSONArray) {
			List<Object> r = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) o).length(); i++)
				r.add(plain(((JSONArray) o).opt(i)));
			return r;
		}
		if (o == JSONObject.NULL)
			return null;
		if (o instanceof String && ((String) o).startsWith("img/")) {
			seeded.add((String) o);
			return BASE + o;
		}
		if (o instanceof String && ((String) o).matches("@[-+]?[0-9.]+"))
			return fmt(loaded + (long) (Double.parseDouble(((String) o).substring(1)) * 86400000L));
		return o;
	}
}
