package com.lantemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantemex.server.activity.LoginSettingActivity;
import com.lantemex.server.activity.MainActivity;
import com.lantemex.server.activity.NoticeNoticeActivity;
import com.lantemex.server.services.IntervalLocateService;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.SharePreferenceUtil;
import com.lantemex.stub.Host;
import com.lantemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Notices, notice detail, exit, login settings. */
@RunWith(RobolectricTestRunner.class)
public class NoticeExitTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.start("460001234567890");
		server.data.clear();
		new File(ConstantUtil.DATABASE_PATH + "/lchdb").delete();
	}

	private MainActivity login() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return NoticeExitTest.<MainActivity>started(welcome).get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> started(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return started(from);
	}

	/** The notice list once its fetch has ended. */
	private static ListView fetched(Activity list) throws Exception {
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !progress.isShowing());
		return (ListView) list.findViewById(R.id.notice_list);
	}

	private static View row(ListView rows, int i) {
		return rows.getAdapter().getView(i, null, rows);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.contact_list_item_name)).getText().toString();
	}

	@Test
	public void noticesFetchedOnceNewestFirstUnread() throws Exception {
		MainActivity main = login();
		ListView rows = fetched(open(main, R.id.notice).get());
		assertEquals(3, rows.getCount());
		String[] titles = { "客户拜访规范", "外勤助手升级通知", "春节后复工安排" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], title(row(rows, i)));
			assertEquals(View.VISIBLE, row(rows, i).findViewById(R.id.news).getVisibility());
		}
		rows = fetched(open(main, R.id.notice).get());
		assertEquals(3, rows.getCount());
	}

	@Test
	public void noticeDetailMarksReadStepsToTheEndsAndDeletesForGood() throws Exception {
		MainActivity main = login();
		ActivityController<NoticeNoticeActivity> listScreen = open(main, R.id.notice);
		ListView rows = fetched(listScreen.get());
		rows.performItemClick(row(rows, 2), 2, 0);
		Activity detail = started(listScreen.get()).get();
		assertEquals("春节后复工安排", text(detail, R.id.notice_name));
		listScreen.pause().resume();
		assertEquals(View.GONE, row(rows, 2).findViewById(R.id.news).getVisibility());
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.news).getVisibility());
		detail.findViewById(R.id.next_record).performClick();
		assertEquals("这是最后一条记录！", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 3; i++) {
			detail.findViewById(R.id.pre_record).performClick();
		}
		assertEquals("这是首条记录！", ShadowToast.getTextOfLatestToast());
		assertEquals("客户拜访规范", text(detail, R.id.notice_name));
		detail.findViewById(R.id.ui_notice_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除记录成功！！", ShadowToast.getTextOfLatestToast());
		rows = fetched(started(detail).get());
		assertEquals(2, rows.getCount());
		assertEquals("外勤助手升级通知", title(row(rows, 0)));
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.news).getVisibility());
	}

	@Test
	public void exitCancelKeepsAppConfirmLogsClosesAndStopsService() throws Exception {
		MainActivity main = login();
		server.data.clear();
		Activity exit = open(main, R.id.menu_close_btn).get();
		exit.findViewById(R.id.exitBtn1).performClick();
		assertTrue(exit.isFinishing());
		assertFalse(main.isFinishing());
		exit = open(main, R.id.menu_close_btn).get();
		exit.findViewById(R.id.exitBtn0).performClick();
		Host.waitFor(main::isFinishing);
		assertTrue(main.isFinishing() && exit.isFinishing());
		assertEquals("2", server.data("log").get(0).getString("type"));
		assertEquals(IntervalLocateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setBoolean("exit_xxsb_status", true);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		open(again, R.id.menu_close_btn).get().findViewById(R.id.exitBtn0).performClick();
		Host.waitFor(again::isFinishing);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void loginSettingsShowConfigAndBackLoginReachesMain() throws Exception {
		MainActivity main = login();
		Activity settings = open(main, R.id.loginsetting).get();
		int[] fields = { R.id.ui_server_ip_need, R.id.ui_server_port_need, R.id.ui_update_server_ip_need, R.id.ui_update_server_port_need };
		String[] shown = { "127.0.0.1", "5222", "127.0.0.1", "18765" };
		for (int i = 0; i < fields.length; i++) {
			assertEquals(shown[i], text(settings, fields[i]));
		}
		Activity loginScreen = open(settings, R.id.ui_loginsetting_back).get();
		loginScreen.findViewById(R.id.loginsetting).performClick();
		assertEquals(LoginSettingActivity.class.getName(), shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());
		Activity welcome = open(loginScreen, R.id.ui_login_btn).get();
		Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
