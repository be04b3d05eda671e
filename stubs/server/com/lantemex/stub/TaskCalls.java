/*
 * Part of the server replacement (see StubServer): the tasks assigned to the phones, seeded in
 * stubs/seed.txt. TaskList.mjm lists a phone's open tasks (status 0) or closed ones (status 1,
 * each with its taskStatus: 2 completed, 5 declined), CompleteTask.mjm closes an open task, keeping
 * its time, place, remark and picture URLs, and a position record for the track, and
 * TaskDetail.mjm gives that completion record.
 */
package com.lantemex.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TaskCalls {
	public static void register(final StubServer server) {
		server.on("TaskList.mjm", p -> {
			String phoneCode = server.phone(p.get("imsi"))[2];
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String[] t : server.seed("task")) {
				JSONObject done = completion(server, t[2]);
				if (t[1].equals(phoneCode) && (done == null) == "0".equals(p.get("status"))) {
					found.add(new JSONObject().put("taskId", t[2]).put("taskName", t[3]).put("taskDetail", t[4])
							.put("addTime", t[5]).put("startTime", t[6]).put("finishTime", t[7])
							.put("status", done == null ? "0" : done.getString("taskStatus")));
				}
			}
			return StubServer.reply("taskList", StubServer.array(found)).toString();
		});
		server.on("CompleteTask.mjm", p -> {
			String phoneCode = server.phone(p.get("imsi"))[2];
			if (!isOpen(server, p.get("taskId"), phoneCode)) {
				return StubServer.reply("taskStatus", 0).toString();
			}
			server.data("task").add(new JSONObject().put("taskId", p.get("taskId")).put("phoneCode", phoneCode)
					.put("taskStatus", p.get("taskStatus")).put("finishTime", StubServer.now())
					.put("baiduAddr", p.get("baiduAddr")).put("remark", p.get("remark")).put("picAddr", p.get("picData")));
			LocateCalls.addRecord(server, phoneCode, 6, p, p.get("picData"));
			return StubServer.reply("taskStatus", 1).toString();
		});
		server.on("TaskDetail.mjm", p -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONObject done = completion(server, p.get("taskId"));
			if (done != null && done.getString("phoneCode").equals(p.get("phoneCode"))) {
				found.add(done);
			}
			return StubServer.reply("locateInfo", StubServer.array(found)).toString();
		});
	}

	/** Whether the task is the phone's and neither completed nor declined yet. */
	private static boolean isOpen(StubServer server, String taskId, String phoneCode) {
		for (String[] t : server.seed("task")) {
			if (t[2].equals(taskId)) {
				return t[1].equals(phoneCode) && completion(server, taskId) == null;
			}
		}
		return false;
	}

	private static JSONObject completion(StubServer server, String taskId) {
		for (JSONObject done : server.data("task")) {
			if (done.optString("taskId").equals(taskId)) {
				return done;
			}
		}
		return null;
	}
}
