package com.lantemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.HttpResult;
import com.lantemex.server.entity.LocationBean;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.NoticeBean;
import com.lantemex.server.entity.OffWorkBean;
import com.lantemex.server.entity.Task;
import com.lantemex.server.entity.TravelBean;
import com.lantemex.server.entity.VisitBean;
import com.lantemex.server.init.BaseInit;
import com.lantemex.server.manager.HttpUrlManager;
import com.lantemex.server.util.GPSTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** The URL builders, the entities' parsers and BaseInit's data (the notice store: NoticeExitTest). */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void urlBuildersTakeYyyyMMddDaysAndEncodeTheNoticeTimeAndTypedText() throws Exception {
		HttpUrlManager urls = new HttpUrlManager(RuntimeEnvironment.getApplication());
		assertEquals("http://127.0.0.1:18765/wqsz/Locate.mjm?phoneCode=13800000001&indexType=1&selSDay=20240305&selEDay=20240307",
				urls.getTrackUrl("13800000001", "1", "20240305", "20240307"));
		assertNull(urls.getTrackUrl("13800000001", "1", "2024年03月05日", "20240307"));
		assertNull(urls.getTrackUrl(null, "1", "20240305", "20240307"));
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-15 10:00:00").getTime();
		assertEquals("http://127.0.0.1:18765/wqsz/NoticeServer.mjm?phone=13800000001&lastTime=2024-03-15+10%3A00%3A00",
				urls.getNoticeUrl("13800000001", time));
		assertEquals("http://127.0.0.1:18765/wqsz/TravelServer.mjm?imsi=1&type=1&title=%E4%B8%8A%E6%B5%B7+%26+%E5%8C%97%E4%BA%AC&remark=%232%2B&timeSlot=3%E8%87%B34",
				urls.addTravel("1", "上海 & 北京", "3至4", "#2+"));
	}

	private static String reply(String listKey, JSONObject item) throws Exception {
		return listKey == null ? item.toString() : new JSONObject().put(listKey, new JSONArray().put(item)).toString();
	}

	/** An item with these keys: times for the keys ending in "Time", "1" for the others. */
	private static JSONObject item(String keys) throws Exception {
		JSONObject item = new JSONObject();
		for (String key : keys.split(" ")) {
			item.put(key, key.endsWith("Time") ? "2024-03-15 10:00:00" : "1");
		}
		return item;
	}

	/** The parser reads the full item, and gives null as soon as any one of its keys is missing. */
	private static void everyKeyRequired(Function<String, Object> parser, String listKey, String keys) throws Exception {
		Object full = parser.apply(reply(listKey, item(keys)));
		assertTrue(keys, listKey == null ? full != null : ((List<?>) full).size() == 1);
		for (String key : keys.split(" ")) {
			JSONObject less = item(keys);
			less.remove(key);
			assertNull(key, parser.apply(reply(listKey, less)));
		}
	}

	private static final String LOCATION = "latitude longitude picAddr type detailInfo time baiduAddr";
	private static final String VISIT = "id visitTime visitPhone visitRemark visitGPS customerId visitNames latitude longitude "
			+ "locateTime baiduAddr title remark addTime status visitOverTime visitOverRemark visitOverGPS overlatitude overlongitude overlocateTime overbaiduAddr";

	@Test
	public void everyParserRequiresEveryKey() throws Exception {
		everyKeyRequired(HttpResult::parseJson, null, "status licenseShow licenseContent phoneCode serverIp softCode phoneName locateType deptName");
		everyKeyRequired(NoticeBean::parseNotice, "noticeList", "noticeTitle noticeContent noticeTime");
		everyKeyRequired(LocationEntity::parseJson, "locateInfo", LOCATION);
		everyKeyRequired(LocationEntity::parseJsonArray, "locateInfo", LOCATION);
		everyKeyRequired(OffWorkBean::parseJsonArray, "offWorkList", "id sTime eTime reason addTime approveTime approveStatus approveRemark");
		everyKeyRequired(TravelBean::parseJson, "offWorkList", "id title timeSlot remark startTime startAddr arriveTime arriveAddr backTime backAddr "
				+ "overTime overAddr addTime status startRemark arriveRemark backRemark overRemark phoneCode");
		everyKeyRequired(VisitBean::parseJsonArray, "offWorkList", VISIT);
		everyKeyRequired(CustomerBean::parseJsonArray, "customerList", "id name contact phone addr remark longitude latitude mapAddr addTime");
		everyKeyRequired(Task::parseTasks, "taskList", "taskId taskName taskDetail addTime startTime finishTime status");
	}

	@Test
	public void aNullAddressFallsBackToTheGpsTextAndConvertsTheCoordinates() throws Exception {
		JSONObject gps = item(LOCATION).put("latitude", "24.874").put("longitude", "118.676").put("baiduAddr", "null").put("locateInfo", "GPS位置");
		JSONObject baidu = new JSONObject(gps.toString()).put("baiduAddr", "刺桐路");
		for (Function<String, List<LocationEntity>> parser : Arrays.<Function<String, List<LocationEntity>>>asList(LocationEntity::parseJson, LocationEntity::parseJsonArray)) {
			LocationEntity converted = parser.apply(reply("locateInfo", gps)).get(0);
			assertEquals("GPS位置", converted.getLocateInfo());
			assertEquals(GPSTool.gpsWd2Baidu(24.874), converted.getLatitude(), 1e-9);
			assertEquals(GPSTool.gpsJd2Baidu(118.676), converted.getLongitude(), 1e-9);
			LocationEntity kept = parser.apply(reply("locateInfo", baidu)).get(0);
			assertEquals("刺桐路", kept.getLocateInfo());
			assertEquals(24.874, kept.getLatitude(), 1e-9);
		}
		JSONObject visit = item(VISIT).put("baiduAddr", "").put("locateInfo", "起点").put("overbaiduAddr", "").put("overlocateInfo", "终点");
		VisitBean read = VisitBean.parseJsonArray(reply("offWorkList", visit)).get(0);
		assertEquals("起点", read.getLocateInfo());
		assertEquals("终点", read.getOverlocateInfo());
	}

	@Test
	public void locationBeanSplitsItsTimeAndFlagsBadTimes() {
		LocationBean good = new LocationBean("d", "raw", "gps", "2015-03-08 14:05:09", 3, 1);
		assertTrue(good.isSucc());
		assertEquals(20150308, good.getGpsYMD());
		assertEquals("14:05:09", good.getGpsHMS());
		LocationBean badTime = new LocationBean("d", "raw", "gps", "2015-03-08 later", 3, 1);
		assertFalse(badTime.isSucc());
		assertEquals(20150308, badTime.getGpsYMD());
		assertFalse(new LocationBean("d", "raw", "gps", "2015", 3, 1).isSucc());
	}

	@Test
	public void baseInitGivesOpenAndDoneTasksAndUnreadNotices() {
		BaseInit.taskList.clear();
		BaseInit.noticeList.clear();
		BaseInit.taskInit();
		BaseInit.initNotice();
		assertEquals(6, BaseInit.taskList.size());
		for (int i = 0; i < 6; i++) {
			assertEquals(i + 1, BaseInit.taskList.get(i).getTaskId());
			assertEquals(i >= 3, BaseInit.taskList.get(i).isOver());
		}
		assertEquals(3, BaseInit.noticeList.size());
		for (NoticeBean notice : BaseInit.noticeList) {
			assertEquals(0, notice.getNoticeStatus());
		}
	}
}
