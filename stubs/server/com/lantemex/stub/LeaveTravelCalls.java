/*
 * Part of the server replacement (see StubServer): leave requests and travels. OffWorkServer.mjm
 * adds a phone's leave request, lists those that cover a day (seeded ones, already approved or
 * rejected, included) and deletes one; TravelServer.mjm adds a travel, lists a phone's travels by
 * title, deletes one, and its POST registers a stage (start, arrive, back, over) with its time,
 * place and remark, keeping the position as a travel record (locateType 9) as well.
 */
package com.lantemex.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeaveTravelCalls {
	private static final String[] STAGES = { "start", "arrive", "back", "over" };
	private static final Pattern DAY = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})");
	private static int nextId;

	public static void register(final StubServer server) {
		server.on("OffWorkServer.mjm", p -> {
			String type = p.get("type");
			if (type.equals("1")) {
				server.data("offwork").add(new JSONObject().put("id", "" + (++nextId))
						.put("phoneCode", server.phone(p.get("imsi"))[2]).put("sTime", p.get("sTime"))
						.put("eTime", p.get("eTime")).put("reason", p.get("reason")).put("addTime", StubServer.now())
						.put("approveTime", "").put("approveStatus", 0).put("approveRemark", ""));
			} else if (type.equals("3")) {
				String code = server.phone(p.get("imsi"))[2], day = p.get("selSDay");
				List<JSONObject> all = new ArrayList<JSONObject>(server.data("offwork")), found = new ArrayList<JSONObject>();
				for (String[] s : server.seed("offwork")) {
					all.add(new JSONObject().put("id", "s" + s[1] + s[2]).put("phoneCode", s[1]).put("sTime", s[2])
							.put("eTime", "").put("reason", s[3]).put("addTime", s[2]).put("approveStatus", Integer.parseInt(s[4]))
							.put("approveTime", s[5]).put("approveRemark", s[6]));
				}
				for (JSONObject o : all) {
					List<String> days = days(o.getString("sTime") + o.getString("eTime"));
					if (o.getString("phoneCode").equals(code) && !days.isEmpty() && day.compareTo(days.get(0)) >= 0
							&& day.compareTo(days.get(days.size() - 1)) <= 0) {
						found.add(o);
					}
				}
				return StubServer.reply("offWorkList", StubServer.array(found)).toString();
			} else if (type.equals("5")) {
				remove(server.data("offwork"), p.get("id"));
			}
			return StubServer.reply("status", 1).toString();
		});
		server.on("TravelServer.mjm", p -> {
			String type = p.get("type");
			if (type.equals("1")) {
				JSONObject t = new JSONObject().put("id", "" + (++nextId)).put("phoneCode", server.phone(p.get("imsi"))[2])
						.put("title", p.get("title")).put("timeSlot", p.get("timeSlot")).put("remark", p.get("remark"))
						.put("addTime", StubServer.now()).put("status", 0);
				for (String stage : STAGES) {
					t.put(stage + "Time", "").put(stage + "Addr", "").put(stage + "Remark", "");
				}
				server.data("travel").add(t);
			} else if (type.equals("2")) {
				int status = Integer.parseInt(p.get("travelStatus"));
				for (JSONObject t : server.data("travel")) {
					if (t.getString("id").equals(p.get("travelId"))) {
						String stage = STAGES[status - 1];
						t.put("status", status).put(stage + "Time", StubServer.now()).put(stage + "Addr", p.get("baiduAddr"))
								.put(stage + "Remark", p.get("remark"));
						String pic = p.containsKey("picData") ? server.savePicture(p.get("picData")) : "";
						LocateCalls.addRecord(server, t.getString("phoneCode"), Integer.parseInt(p.get("locateType")), p, pic);
						return StubServer.reply("taskStatus", 1).toString();
					}
				}
				return StubServer.reply("taskStatus", 0).toString();
			} else if (type.equals("3")) {
				String code = server.phone(p.get("imsi"))[2];
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject t : server.data("travel")) {
					if (t.getString("phoneCode").equals(code) && t.getString("title").contains(p.get("title"))) {
						found.add(t);
					}
				}
				return StubServer.reply("offWorkList", StubServer.array(found)).toString();
			} else if (type.equals("5")) {
				remove(server.data("travel"), p.get("id"));
			}
			return StubServer.reply("status", 1).toString();
		});
	}

	/** The days (yyyyMMdd) written in a text such as "2024年01月05日至2024年01月06日". */
	private static List<String> days(String text) {
		List<String> days = new ArrayList<String>();
		for (Matcher m = DAY.matcher(text); m.find();) {
			days.add(String.format("%s%02d%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
		}
		return days;
	}

	private static void remove(List<JSONObject> list, String id) throws Exception {
		for (JSONObject o : new ArrayList<JSONObject>(list)) {
			if (o.getString("id").equals(id)) {
				list.remove(o);
			}
		}
	}
}
