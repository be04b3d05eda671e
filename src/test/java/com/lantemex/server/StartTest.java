package com.lantemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantemex.server.activity.MainActivity;
import com.lantemex.server.activity.PermissionActivity;
import com.lantemex.server.services.IntervalLocateService;
import com.lantemex.stub.Host;
import com.lantemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and login, licence, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.start("460001234567890");
		server.data.clear();
	}

	private Intent login(String imsi) throws Exception {
		Host.start(imsi);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void registeredPhoneReachesMainScreenAndLogsIn() throws Exception {
		Intent next = login("460001234567890");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", ((com.lantemex.server.base.WqszApplication) RuntimeEnvironment.getApplication()).getHttpResult().getPhoneCode());
		assertEquals("1", server.data("log").get(0).getString("type"));
		assertEquals(IntervalLocateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void unregisteredPhoneGetsExitDialogWithItsImsi() throws Exception {
		assertNull(login("460000000000000"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("460000000000000"));
	}

	@Test
	public void missingSdCardShowsItsMessageAndNoLogin() throws Exception {
		Host.start("460001234567890");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_sdcard_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void licenceAcceptOpensMainAndServiceDeclineOnlyToasts() throws Exception {
		Intent next = login("460009876543210");
		assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
		PermissionActivity licence = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
		assertTrue(((TextView) licence.findViewById(R.id.agreement)).getText().toString().startsWith("外勤助手使用协议"));
		licence.findViewById(R.id.permitcancel).performClick();
		assertEquals("退出程序！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		licence = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
		licence.findViewById(R.id.permitAccess).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(licence).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void mainScreenOpensEachScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup entries = (ViewGroup) main.findViewById(R.id.qdkq).getParent();
		String[] screens = { "LocateQdkqActivity", "LocateCldjUpActivity", "LocateXXSBActivity", "LocateXXCJActivity",
				"LocateKfglActivity", "LocateQjdjActivity", "LocateCldjActivity", "TaskNOActivity", "TaskOKActivity",
				"NoticeNoticeActivity", "MyMapActivity", "MyTrackActivity", "LoginSettingActivity", "ExitActivity" };
		assertEquals(screens.length, entries.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			entries.getChildAt(i).performClick();
			assertEquals("com.lantemex.server.activity." + screens[i],
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
