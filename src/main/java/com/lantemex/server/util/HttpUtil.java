package com.lantemex.server.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls to the server. Each returns the reply text, or null when the call fails.
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	private static final int TIMEOUT = 15000;

	public static String doGet(String url) {
		if (url == null) {
			return null;
		}
		try {
			HttpURLConnection conn = open(url);
			return read(conn);
		} catch (Exception e) {
			Log.e(TAG, "GET " + url, e);
			return null;
		}
	}

	/**
	 * Posts the parameters as a UTF-8 form.
	 */
	public static String doPost(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				body.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			Log.e(TAG, "POST " + url, e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return bytes.toString("UTF-8");
	}

	/**
	 * The builders put query values in raw (Chinese text, spaces): encodes what a URL cannot
	 * carry, as UTF-8, and leaves the rest, "%" of values already encoded included.
	 */
	static String encodeUrl(String url) throws Exception {
		StringBuilder encoded = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				encoded.append(c);
			} else {
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					encoded.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return encoded.toString();
	}
}
