// Stand-in for the qujing_api backend: one request, its parameters (query, form, multipart) and uploaded files.
package com.belvirix.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** One request: parameters from query, form or multipart body, and uploaded file parts. */
final class Req {
	private static final Pattern NAME = Pattern.compile("[ ;]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"");
	final BackendStandIn s;
	final String path;
	private final Map<String, String> p = new HashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private final Map<String, String> ext = new HashMap<>();

	Req(BackendStandIn s, HttpExchange ex, String path) throws IOException {
		this.s = s;
		this.path = path;
		form(ex.getRequestURI().getRawQuery());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type.startsWith("application/x-www-form-urlencoded"))
			form(new String(body, UTF_8));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && b.find())
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = NAME.matcher(part);
				if (h < 0 || !n.find() || n.start() > h)
					continue;
				String head = part.substring(0, h), val = part.substring(h + 4).replaceFirst("\r\n$", "");
				Matcher f = FILE.matcher(head);
				if (f.find()) {
					files.put(n.group(1), val.getBytes(ISO_8859_1));
					ext.put(n.group(1), f.group(1) == null ? ".jpg" : f.group(1).toLowerCase());
				} else {
					p.put(n.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
				}
			}
	}

	private void form(String q) {
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	/** The parameter, or null when it is missing, empty or "null". */
	String p(String k) {
		String v = p.get(k);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	String p(String k, String def) {
		String v = p(k);
		return v == null ? def : v;
	}

	int n(String k, int def) {
		try {
			return Integer.parseInt(p(k).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Saves the uploaded parts whose names start with prefix; returns their URLs in order. */
	List<String> files(String prefix) {
		List<String> l = new ArrayList<>();
		files.forEach((k, data) -> {
			if (k.startsWith(prefix) && data.length > 0)
				l.add(s.save(data, ext.get(k)));
		});
		return l;
	}

	String file(String name) {
		List<String> l = files(name);
		return l.isEmpty() ? null : l.get(0);
	}
}
