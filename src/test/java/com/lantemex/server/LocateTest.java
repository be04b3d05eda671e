package com.lantemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lantemex.server.activity.MainActivity;
import com.lantemex.server.services.IntervalLocateService;
import com.lantemex.stub.Host;
import com.lantemex.stub.LocateCalls;
import com.lantemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Sign-in/out, location reports and their settings, interval reporting, track and map screens. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {
	private static final String ADDR = "福建省泉州市丰泽区刺桐路";
	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Host.start("460001234567890");
		server.data.clear();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
	}

	/** Clicks the view and builds the screen that it starts. */
	private <T extends Activity> T open(View view) throws Exception {
		view.performClick();
		T screen = start(shadowOf((Activity) view.getContext()).getNextStartedActivity());
		settle();
		return screen;
	}

	/** Clicks the screen's view and waits for what it started. */
	private static void tap(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the screen's progress dialog is gone (its request ended). */
	private static void settle() throws Exception {
		Host.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static List<View> rows(Activity screen, int listId) {
		ListView list = screen.findViewById(listId);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** A sign-in row then a sign-out row, each with its icon and the fix's address. */
	private static void assertSignRows(Activity screen) {
		List<View> rows = rows(screen, R.id.locate_qd_list);
		assertEquals(2, rows.size());
		int[] icons = { R.drawable.log_in, R.drawable.log_out };
		for (int i = 0; i < 2; i++) {
			ImageView icon = rows.get(i).findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(ADDR, text(rows.get(i), R.id.cpntact_list_item_state));
		}
	}

	private void record(int locateType, String addr) throws Exception {
		LocateCalls.addRecord(server, "13800000001", locateType, Map.of("longitude", "118.6", "latitude", "24.8", "baiduAddr", addr), "");
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void signInAndOutListedWithIconsAndAgainFromServer() throws Exception {
		Activity qdkq = open(main.findViewById(R.id.qdkq));
		tap(qdkq, R.id.loginin);
		tap(qdkq, R.id.loginout);
		assertSignRows(qdkq);
		qdkq = open(main.findViewById(R.id.qdkq));
		assertSignRows(qdkq);
	}

	@Test
	public void dayTrackSignsInAndOutAndListsThePickedDay() throws Exception {
		View entry = ((ViewGroup) main.findViewById(R.id.qdkq).getParent()).getChildAt(1);
		Activity up = open(entry);
		tap(up, R.id.loginin);
		tap(up, R.id.loginout);
		assertSignRows(up);
		up = open(entry);
		assertEquals(0, rows(up, R.id.locate_qd_list).size());
		up.findViewById(R.id.ib_clear_text).performClick();
		// the date dialog opens on today
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(day(0), text(up, R.id.et_search_keyword));
		assertSignRows(up);
	}

	@Test
	public void failedSignInUploadIsToldAndNotListed() throws Exception {
		View entry = ((ViewGroup) main.findViewById(R.id.qdkq).getParent()).getChildAt(1);
		Activity[] screens = { open(main.findViewById(R.id.qdkq)), open(entry) };
		server.on("UpPic.mjm", p -> null);
		try {
			for (Activity screen : screens) {
				tap(screen, R.id.loginin);
				assertEquals("上报失败,请重新再试!!", ShadowToast.getTextOfLatestToast());
				assertEquals(0, rows(screen, R.id.locate_qd_list).size());
			}
		} finally {
			LocateCalls.register(server);
		}
	}

	@Test
	public void startAfterEndAndFailedFixOnlyToast() throws Exception {
		Activity qdkq = open(main.findViewById(R.id.qdkq));
		((TextView) qdkq.findViewById(R.id.et_search_keyword)).setText(day(1));
		qdkq.findViewById(R.id.search_times).performClick();
		assertEquals("开始时间不能大于结束时间!!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		LocationClient.setHostPosition(0, 0, null);
		tap(qdkq, R.id.loginin);
		assertEquals("请求定位失败,请重新再试!!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(qdkq, R.id.locate_qd_list).size());
		assertTrue(server.data("record").isEmpty());
	}

	@Test
	public void reportSettingsAreKeptAndEachToggleLogged() throws Exception {
		Activity reports = open(main.findViewById(R.id.xxsb));
		Activity settings = open(reports.findViewById(R.id.xx_set));
		((Spinner) settings.findViewById(R.id.xx_interval)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("设置成功,间隔为:10分钟", ShadowToast.getTextOfLatestToast());
		for (int round = 0; round < 2; round++) {
			settings.findViewById(R.id.xx_status).performClick();
			settings.findViewById(R.id.exit_xx_status).performClick();
			int logs = 3 + 2 * round;
			Host.waitFor(() -> server.data("log").size() == logs);
			settings = open(reports.findViewById(R.id.xx_set));
			assertEquals(2, ((Spinner) settings.findViewById(R.id.xx_interval)).getSelectedItemPosition());
			assertEquals(round == 1, ((CompoundButton) settings.findViewById(R.id.xx_status)).isChecked());
			assertEquals(round == 1, ((CompoundButton) settings.findViewById(R.id.exit_xx_status)).isChecked());
		}
		assertEquals(List.of("1", "4", "6", "3", "5"), server.data("log").stream().map(log -> log.optString("type")).collect(Collectors.toList()));
	}

	@Test
	public void serviceReportsAtTheChosenIntervalIntoTheReportList() throws Exception {
		Activity reports = open(main.findViewById(R.id.xxsb));
		Activity settings = open(reports.findViewById(R.id.xx_set));
		((Spinner) settings.findViewById(R.id.xx_interval)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IntervalLocateService.class.getName(), started.getComponent().getClassName());
		IntervalLocateService service = Robolectric.buildService(IntervalLocateService.class, started).create().get();
		assertEquals("a restart without a login would crash", Service.START_NOT_STICKY, service.onStartCommand(started, 0, 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		Thread.sleep(300);
		assertTrue(server.data("record").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Host.waitFor(() -> server.data("record").size() == 1);
		reports = open(main.findViewById(R.id.xxsb));
		List<View> rows = rows(reports, R.id.locate_xxsb_list);
		assertEquals(1, rows.size());
		assertEquals("经纬度：118.676,24.874", text(rows.get(0), R.id.cpntact_list_item_jw));
		assertEquals("地　址：" + ADDR, text(rows.get(0), R.id.cpntact_list_item_detail));
		settings.findViewById(R.id.xx_status).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		Thread.sleep(300);
		assertEquals(1, server.data("record").size());
	}

	@Test
	public void myTrackLabelsEveryTypeLoadsMoreAndRefusesOverThreeDays() throws Exception {
		int[] types = { 1, 2, 3, 4, 6, 7, 8, 9 };
		String[] labels = { "签到", "定位", "定时上报", "信息采集", "任务", "签退", "客户拜访", "出差" };
		for (int i = 0; i < 16; i++) {
			record(types[i % 8], ADDR);
		}
		Activity track = open(main.findViewById(R.id.my_track));
		assertEquals(15, rows(track, R.id.my_track_list).size());
		track.findViewById(R.id.loadmore).performClick();
		List<View> rows = rows(track, R.id.my_track_list);
		assertEquals(16, rows.size());
		assertEquals(View.GONE, track.findViewById(R.id.loadmore).getVisibility());
		for (int i = 0; i < 16; i++) {
			assertEquals("类　型：" + labels[i % 8], text(rows.get(i), R.id.cpntact_list_item_state));
		}
		((TextView) track.findViewById(R.id.et_search_keyword)).setText(day(-4));
		track.findViewById(R.id.search_times).performClick();
		assertEquals("开始时间不能大于结束时间，并且最多只能查询三天数据!!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void trackRowOpensMapWherePreviousAndNextStopAtTheEnds() throws Exception {
		String[] places = { "甲地", "乙地", "丙地" };
		for (String place : places) {
			record(3, place);
		}
		Activity track = open(main.findViewById(R.id.my_track));
		((ListView) track.findViewById(R.id.my_track_list)).performItemClick(null, 1, 0);
		Activity map = start(shadowOf(track).getNextStartedActivity());
		int[] clicks = { R.id.pre_locate, R.id.pre_locate, R.id.next_locate, R.id.next_locate, R.id.next_locate };
		String[] toasts = { "当前位置：甲地", "这是首条记录！", "当前位置：乙地", "当前位置：丙地", "这是最后一条记录！" };
		String[] shown = { "甲地", "甲地", "乙地", "丙地", "丙地" };
		assertEquals("地　址：乙地", text(map, R.id.locate_addr));
		for (int i = 0; i < clicks.length; i++) {
			map.findViewById(clicks[i]).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals("地　址：" + shown[i], text(map, R.id.locate_addr));
		}
	}

	@Test
	public void myPositionShowsTheFixAndItsAddress() throws Exception {
		LocationClient.setHostPosition(30.5, 114.3, "湖北省武汉市洪山区");
		Activity map = open(main.findViewById(R.id.my_map));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("经纬度：114.3,30.5", text(map, R.id.locate_jw));
		assertEquals("地　址：湖北省武汉市洪山区", text(map, R.id.locate_addr));
		assertTrue(text(map, R.id.locate_time).startsWith("时　间：" + day(0)));
	}
}
