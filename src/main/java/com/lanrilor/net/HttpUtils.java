/*
 * Wraps HttpURLConnection for GET, form and multipart POST, and file download. Each call opens a
 * connection through open with fixed timeouts and writes any body. read then runs check and
 * returns the whole body as a UTF-8 string, while download streams to a side file instead of
 * memory. IOExceptions become NetConnectErrorException.
 */
package com.lanrilor.net;

import com.lanrilor.exception.NetConnectErrorException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls for worker threads. A failure, or a status other than 200, throws
 * NetConnectErrorException. A null parameter value is sent as "".
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";

	/**
	 * With params null the url is used as it is.
	 */
	public static String doGet(String url, Map<String, String> params) {
		if (params != null && !params.isEmpty()) {
			// Parameters go after a ?, so url is expected to have no query of its own; {a=1,
			// b=null} gives url?a=1&b=.
			url = url + "?" + encode(params);
		}
		try {
			return read(open(url));
		} catch (IOException e) {
			throw new NetConnectErrorException(e);
		}
	}

	/**
	 * Sends an url-encoded form, or multipart/form-data when files is not empty.
	 */
	public static String doPost(String url, Map<String, String> params, Map<String, File> files) {
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			if (files == null || files.isEmpty()) {
				// The charset is declared because encode writes UTF-8 percent-escapes and getBytes
				// uses CHARSET.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(encode(params).getBytes(CHARSET));
				out.close();
			} else {
				// The boundary is made per request from the clock and must not occur inside any
				// part.
				String boundary = "----ZDevBoundary" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each text part is the boundary line, a Content-Disposition header, a blank
					// line and the value.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + valueOf(e.getValue()) + "\r\n").getBytes(CHARSET));
				}
				for (Map.Entry<String, File> e : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
					// copy closes the file stream, so each file is released before the next part.
					copy(new FileInputStream(e.getValue()), out);
					out.write("\r\n".getBytes(CHARSET));
				}
				// The closing delimiter is the boundary followed by two dashes.
				out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
				out.close();
			}
			// Reading the response completes the request, and check turns a status other than 200
			// into an exception.
			return read(conn);
		} catch (IOException e) {
			throw new NetConnectErrorException(e);
		}
	}

	/**
	 * Saves the body at url to file; on failure file is left as it was.
	 */
	public static void download(String url, File file) {
		// Written beside the file and renamed into place, so a reader that finds the file finds it whole.
		File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		try {
			HttpURLConnection conn = open(url);
			// Checking before the side file is created means a reply other than 200 writes nothing
			// to disk.
			check(conn);
			OutputStream out = new FileOutputStream(part);
			try {
				copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			part.renameTo(file);
		} catch (IOException e) {
			// The partial side file is removed so it doesn't pile up.
			part.delete();
			throw new NetConnectErrorException(e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s between reads bound how long a worker thread can block.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static void check(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		check(conn);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(conn.getInputStream(), body);
		// Bodies are decoded as UTF-8, whatever charset the server declares.
		return body.toString(CHARSET);
	}

	/**
	 * Copies in to out and closes in.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 only at end of stream, and just the n bytes read are written, so a
			// short read is not padded.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Joins the pairs as key=value with &, both sides percent-encoded; {q=a b, n=null} gives
	 * q=a+b&n=.
	 */
	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(valueOf(e.getValue()), CHARSET));
			}
		} catch (IOException e) {
			// URLEncoder throws UnsupportedEncodingException, an IOException, only for an unknown
			// charset, and every Java platform must support UTF-8.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
