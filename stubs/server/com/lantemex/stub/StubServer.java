/*
 * Stand-in for the company's HTTP server that the app talks to (not available here): a small
 * server on loopback that keeps in memory what the app sends, seeded from stubs/seed.txt, and
 * answers each call from it. Replies are JSON objects, lists under the keys the app's parsers read.
 */
package com.lantemex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
	/** The port that the app's string resources name. */
	public static final int PORT = 18765;

	/** One call: the request's parameters (query and form) in, the reply text out. */
	public interface Call {
		String answer(Map<String, String> params) throws Exception;
	}

	/** Seed lines by kind: "phone", ... each split at "|". */
	public final Map<String, List<String[]>> seed = new HashMap<String, List<String[]>>();
	/** What the app sent, kept by kind: "log", "record", ... */
	public final Map<String, List<JSONObject>> data = new HashMap<String, List<JSONObject>>();
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final List<byte[]> pictures = new ArrayList<byte[]>();
	private final HttpServer http;

	public StubServer(int port, File seedFile) throws Exception {
		for (String line : Files.readAllLines(seedFile.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.contains("|")) {
				String[] fields = line.split("\\|", -1);
				list(seed, fields[0]).add(fields);
			}
		}
		on("Login.mjm", p -> login(p.get("imsi")));
		on("ClientLogServer.mjm", p -> {
			data("log").add(new JSONObject(p).put("time", now()));
			return reply("status", 1).toString();
		});
		LocateCalls.register(this);
		CustomerCalls.register(this);
		NoticeCalls.register(this);
		LeaveTravelCalls.register(this);
		TaskCalls.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Answers requests whose last path segment is name (as "Login.mjm", "TrackServer", "v2" of /geocoder/v2/). */
	public void on(String name, Call call) {
		calls.put(name, call);
	}

	public List<JSONObject> data(String kind) {
		return list(data, kind);
	}

	public List<String[]> seed(String kind) {
		return list(seed, kind);
	}

	/** The seeded phone with this IMSI or phone code: imsi, phoneCode, name, dept, licence. */
	public String[] phone(String imsiOrCode) {
		for (String[] p : seed("phone")) {
			if (p[1].equals(imsiOrCode) || p[2].equals(imsiOrCode)) {
				return p;
			}
		}
		return null;
	}

	/** Status 1 and the phone's details for a seeded IMSI, status 0 for any other. */
	private String login(String imsi) throws Exception {
		String[] p = phone(imsi);
		if (p == null || !p[1].equals(imsi)) {
			return reply("status", 0).toString();
		}
		return reply("status", 1).put("phoneCode", p[2]).put("phoneName", p[3]).put("deptName", p[4])
				.put("licenseShow", p[5]).put("licenseContent", p[6]).put("serverIp", "127.0.0.1")
				.put("softCode", "wqsz").put("locateType", "1").toString();
	}

	/** Keeps a picture and returns the URL it is served at. */
	public synchronized String savePicture(String base64) {
		pictures.add(Base64.getMimeDecoder().decode(base64));
		return "http://127.0.0.1:" + port() + "/pic/" + (pictures.size() - 1) + ".jpg";
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static JSONObject reply(String key, Object value) throws Exception {
		return new JSONObject().put(key, value);
	}

	public static JSONArray array(List<JSONObject> items) {
		return new JSONArray(items);
	}

	private static <T> List<T> list(Map<String, List<T>> map, String kind) {
		synchronized (map) {
			List<T> list = map.get(kind);
			if (list == null) {
				list = new ArrayList<T>();
				map.put(kind, list);
			}
			return list;
		}
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			int status = 200;
			if (path.startsWith("/pic/")) {
				int n = Integer.parseInt(path.substring(5, path.indexOf('.')));
				body = n < pictures.size() ? pictures.get(n) : new byte[0];
				status = n < pictures.size() ? 200 : 404;
			} else {
				Map<String, String> params = new LinkedHashMap<String, String>();
				parse(exchange.getRequestURI().getRawQuery(), params);
				parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
				String name = path.replaceAll("/+$", "");
				Call call = calls.get(name.substring(name.lastIndexOf('/') + 1));
				String answer;
				synchronized (this) {
					answer = call == null ? null : call.answer(params);
				}
				status = answer == null ? 404 : 200;
				body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static void parse(String form, Map<String, String> params) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
