/*
 * Part of the server replacement (see StubServer): customers and their visits, and the stand-in
 * for Baidu's reverse-geocoding web API. CustomerServer.mjm adds, deletes, lists (a phone's
 * customers whose name holds the search text) and edits customers; VisitServer.mjm lists a
 * customer's visits newest first, adds a plan, edits its log, and takes the start (status 1) and
 * end (status 2) of a visit posted with its place, note, names and photo. /geocoder/v2/ names the
 * seeded place nearest the point asked for, in Baidu's JSONP reply form.
 */
package com.lantemex.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomerCalls {
	private static final String[] VISIT_KEYS = { "visitTime", "visitPhone", "visitRemark", "visitGPS", "visitNames",
			"latitude", "longitude", "locateTime", "baiduAddr", "locateInfo", "visitOverTime", "visitOverRemark",
			"visitOverGPS", "overlatitude", "overlongitude", "overlocateTime", "overbaiduAddr" };
	private static int lastId;

	public static void register(final StubServer server) {
		server.on("CustomerServer.mjm", p -> {
			String type = p.get("type");
			JSONObject c = type.equals("1") ? new JSONObject().put("id", String.valueOf(++lastId))
					.put("imsi", p.get("imsi")).put("remark", "").put("addTime", StubServer.now()) : find(server, "customer", p.get("id"));
			if (type.equals("3")) {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject r : server.data("customer")) {
					if (r.getString("imsi").equals(p.get("imsi")) && r.getString("name").contains(p.get("customerName"))) {
						found.add(r);
					}
				}
				return StubServer.reply("customerList", StubServer.array(found)).toString();
			} else if (type.equals("2")) {
				server.data("customer").remove(c);
			} else if (c != null) {
				for (String key : new String[] { "name", "contact", "phone", "addr", "longitude", "latitude", "mapAddr" }) {
					c.put(key, p.get(key));
				}
				if (type.equals("1")) {
					server.data("customer").add(c);
				}
			}
			return StubServer.reply("status", c == null ? 0 : 1).toString();
		});
		server.on("VisitServer.mjm", p -> {
			String type = p.get("type");
			if (type.equals("2")) {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject v : server.data("visit")) {
					if (v.getString("customerId").equals(p.get("csmId"))) {
						found.add(v);
					}
				}
				Collections.reverse(found);
				return StubServer.reply("offWorkList", StubServer.array(found)).toString();
			}
			JSONObject v = type.equals("3") ? new JSONObject() : find(server, "visit", p.get(type.equals("4") ? "visitId" : "id"));
			if (type.equals("3")) {
				for (String key : VISIT_KEYS) {
					v.put(key, "");
				}
				v.put("id", String.valueOf(++lastId)).put("customerId", p.get("customId")).put("title", p.get("title"))
						.put("remark", p.get("remark")).put("visitNames", p.get("visitPerson")).put("status", 0)
						.put("addTime", StubServer.now());
				server.data("visit").add(v);
			} else if (type.equals("4") && v != null) {
				v.put("remark", p.get("remark"));
			} else if (v != null) {
				// status 1 starts the visit (with the names met), 2 ends it: each keeps its own time, place,
				// note and photo
				String[] phone = server.phone(p.get("imsi"));
				String pic = p.containsKey("picData") ? server.savePicture(p.get("picData")) : "";
				String end = p.get("status").equals("2") ? "over" : "";
				v.put("status", Integer.parseInt(p.get("status"))).put("visitPhone", phone[2]);
				v.put("visitNames", end.isEmpty() ? p.get("names") : v.get("visitNames"));
				v.put(end.isEmpty() ? "visitTime" : "visitOverTime", StubServer.now()).put(end + "locateTime", StubServer.now());
				v.put(end.isEmpty() ? "visitRemark" : "visitOverRemark", p.get("picInfo")).put(end + "picAddr", pic);
				v.put(end + "longitude", p.get("longitude")).put(end + "latitude", p.get("latitude"));
				v.put(end + "baiduAddr", p.get("baiduAddr"));
				LocateCalls.addRecord(server, phone[2], Integer.parseInt(p.get("locateType")), p, pic);
			}
			return StubServer.reply("status", v == null ? 0 : 1).toString();
		});
		server.on("v2", p -> {
			String[] at = p.get("location").split(",");
			double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]);
			String[] nearest = null;
			double best = Double.MAX_VALUE;
			for (String[] place : server.seed("place")) {
				double dLat = Double.parseDouble(place[2]) - lat;
				double dLon = (Double.parseDouble(place[3]) - lon) * Math.cos(Math.toRadians(lat));
				if (dLat * dLat + dLon * dLon < best) {
					best = dLat * dLat + dLon * dLon;
					nearest = place;
				}
			}
			JSONObject reply = StubServer.reply("status", nearest == null ? 1 : 0);
			if (nearest != null) {
				reply.put("result", StubServer.reply("formatted_address", nearest[1])
						.put("location", StubServer.reply("lat", lat).put("lng", lon)));
			}
			return "renderReverse&&renderReverse(" + reply + ")";
		});
	}

	private static JSONObject find(StubServer server, String kind, String id) throws Exception {
		for (JSONObject r : server.data(kind)) {
			if (r.getString("id").equals(id)) {
				return r;
			}
		}
		return null;
	}
}
