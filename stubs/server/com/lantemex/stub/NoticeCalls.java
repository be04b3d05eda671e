/*
 * Part of the server replacement (see StubServer): the company's notices. NoticeServer.mjm answers
 * the notices of stubs/seed.txt published after the lastTime that the phone sends
 * ("yyyy-MM-dd HH:mm:ss", the time of the newest notice it holds).
 */
package com.lantemex.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NoticeCalls {

	public static void register(final StubServer server) {
		server.on("NoticeServer.mjm", p -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String[] n : server.seed("notice")) {
				if (n[1].compareTo(p.get("lastTime")) > 0) {
					found.add(new JSONObject().put("noticeTime", n[1]).put("noticeTitle", n[2]).put("noticeContent", n[3]));
				}
			}
			return StubServer.reply("noticeList", StubServer.array(found)).toString();
		});
	}
}
