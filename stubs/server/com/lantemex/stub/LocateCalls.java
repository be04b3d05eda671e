/*
 * Part of the server replacement (see StubServer): the position records. UpPic.mjm keeps what a
 * phone posts, the track upload keeps the interval reports, UpPicDataServer.mjm keeps a picture
 * and answers its URL as plain text (the task screen posts that reply on as the address), and
 * Locate.mjm lists a phone's records for a day range and kind.
 */
package com.lantemex.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocateCalls {
	/** The flag bit of each locateType the app sends (GPSTool.getLocateType labels them). */
	private static final int[] TYPE_BIT = { 0, 8, 9, 10, 11, 0, 12, 13, 14, 15 };
	/** The flags each indexType of Locate.mjm lists; 0 lists all. */
	private static final int SIGN_FLAGS = (1 << 8) | (1 << 13), REPORT_FLAGS = 1 << 10, COLLECT_FLAGS = 1 << 11;

	public static void register(final StubServer server) {
		server.on("UpPic.mjm", p -> {
			String[] phone = server.phone(p.get("imsi"));
			String pic = p.containsKey("picData") ? server.savePicture(p.get("picData")) : "";
			addRecord(server, phone[2], Integer.parseInt(p.get("locateType")), p, pic);
			return StubServer.reply("status", 1).put("picAddr", pic).toString();
		});
		server.on("TrackServer", p -> {
			addRecord(server, p.get("phoneCode"), 3, p, "");
			return StubServer.reply("status", 1).toString();
		});
		server.on("UpPicDataServer.mjm", p -> server.savePicture(p.get("picData")));
		server.on("Locate.mjm", p -> {
			int index = Integer.parseInt(p.get("indexType"));
			int flags = index == 1 ? SIGN_FLAGS : index == 3 ? REPORT_FLAGS : index == 4 ? COLLECT_FLAGS : ~0;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject r : server.data("record")) {
				String day = r.getString("time").substring(0, 10).replace("-", "");
				if (r.getString("phoneCode").equals(p.get("phoneCode")) && (r.getInt("type") & flags) != 0
						&& day.compareTo(p.get("selSDay")) >= 0 && day.compareTo(p.get("selEDay")) <= 0) {
					found.add(r);
				}
			}
			return StubServer.reply("locateInfo", StubServer.array(found)).toString();
		});
	}

	/**
	 * Keeps one position record of a phone from the posted longitude, latitude, baiduAddr and
	 * picInfo, at the posted time or now.
	 */
	public static void addRecord(StubServer server, String phoneCode, int locateType, Map<String, String> p, String pic)
			throws Exception {
		JSONObject r = new JSONObject();
		r.put("phoneCode", phoneCode).put("type", String.valueOf(1 << TYPE_BIT[locateType]));
		r.put("longitude", p.get("longitude")).put("latitude", p.get("latitude"));
		r.put("baiduAddr", p.get("baiduAddr")).put("locateInfo", p.get("baiduAddr"));
		r.put("detailInfo", p.containsKey("picInfo") ? p.get("picInfo") : "");
		r.put("picAddr", pic).put("time", p.containsKey("time") ? p.get("time") : StubServer.now());
		server.data("record").add(r);
	}
}
