package com.lantemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lantemex.server.activity.MainActivity;
import com.lantemex.stub.Host;
import com.lantemex.stub.LeaveTravelCalls;
import com.lantemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Leave list, add and detail; travel list, add and stages. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTravelTest {
	private static final String IMSI = "460001234567890";
	private StubServer server;
	private Activity list;
	private ActivityController<? extends Activity> listScreen;

	@Before
	public void setUp() throws Exception {
		server = Host.login(IMSI);
	}

	/** Opens the list from the main screen, as a new user does. */
	private void openList(int entry) throws Exception {
		listScreen = open(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
		list = listScreen.get();
	}

	/** Clicks a view and opens the screen it starts, waiting for that screen's progress dialog. */
	private static ActivityController<? extends Activity> open(Activity from, int id) throws Exception {
		if (id != 0) {
			from.findViewById(id).performClick();
		}
		ActivityController<? extends Activity> next = Robolectric.buildActivity(
				Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class),
				shadowOf(from).getNextStartedActivity()).setup();
		settle();
		return next;
	}

	private Activity openRow(int row) throws Exception {
		shadowOf(rows()).performItemClick(row);
		return open(list, 0).get();
	}

	/** Waits until the latest dialog (the screen's progress dialog) is gone. */
	private static void settle() throws Exception {
		Host.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void pickDate(Activity screen, int button, int year, int month, int day) throws Exception {
		screen.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Submits a form, then back to the list, which reloads as it comes to the front. */
	private void submit(Activity form, View button, String toast) throws Exception {
		ShadowToast.reset();
		button.performClick();
		settle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		form.finish();
		listScreen.pause().resume();
		settle();
	}

	private void addLeave(String reason, int start, int end) throws Exception {
		Activity add = open(list, R.id.loginin).get();
		((EditText) add.findViewById(R.id.qjdj_reason)).setText(reason);
		pickDate(add, R.id.calendar_start, 2030, 5, start);
		pickDate(add, R.id.calendar_end, 2030, 5, end);
		submit(add, add.findViewById(R.id.addRecord), "添加记录成功！！");
	}

	private void addTravel(String title) throws Exception {
		Activity add = open(list, R.id.cldj_add).get();
		((EditText) add.findViewById(R.id.cldj_title)).setText(title);
		submit(add, add.findViewById(R.id.addRecord), "添加记录成功！！");
	}

	private static View view(Activity screen, String id) {
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}

	private static String text(Activity screen, String id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	private ListView rows() {
		return (ListView) list.findViewById(R.id.locate_qd_list);
	}

	private View row(int row) {
		return rows().getAdapter().getView(row, null, rows());
	}

	/** Each row's text in the view with this id, joined with ";". */
	private String rows(int id) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < rows().getAdapter().getCount(); i++) {
			rows.append(((TextView) row(i).findViewById(id)).getText()).append(';');
		}
		return rows.toString();
	}

	private int icon(int row) {
		return shadowOf(((ImageView) row(row).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	private void confirmDelete(int row) throws Exception {
		row(row).findViewById(R.id.news).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void leaveFormChecksReasonAndOrder() throws Exception {
		openList(R.id.qjdj);
		Activity add = open(list, R.id.loginin).get();
		add.findViewById(R.id.addRecord).performClick();
		assertEquals("请假原因不能为空!!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.qjdj_reason)).setText("看病");
		pickDate(add, R.id.calendar_start, 2030, 5, 10);
		pickDate(add, R.id.calendar_end, 2030, 5, 9);
		add.findViewById(R.id.addRecord).performClick();
		assertEquals("开始时间不能大于结束时间!!", ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(server.data("offwork").isEmpty());
		pickDate(add, R.id.calendar_end, 2030, 5, 11);
		submit(add, add.findViewById(R.id.addRecord), "添加记录成功！！");
		assertEquals("2030年05月10日至2030年05月11日", server.data("offwork").get(0).getString("sTime"));
	}

	/** Submits the form while the server's call answers nothing, then again with the server back. */
	private void failedThenAdded(Activity add, String call) throws Exception {
		server.on(call, p -> null);
		try {
			add.findViewById(R.id.addRecord).performClick();
			settle();
		} finally {
			LeaveTravelCalls.register(server);
		}
		assertEquals("添加记录失败，请稍后再试！！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		submit(add, add.findViewById(R.id.addRecord), "添加记录成功！！");
	}

	@Test
	public void leaveDateFieldsOpenThePickerAndAFailedAddStaysOpen() throws Exception {
		openList(R.id.qjdj);
		Activity add = open(list, R.id.loginin).get();
		((EditText) add.findViewById(R.id.qjdj_reason)).setText("看病");
		pickDate(add, R.id.qjdj_stime, 2030, 5, 10);
		pickDate(add, R.id.qjdj_etime, 2030, 5, 12);
		assertTrue(server.data("offwork").isEmpty());
		failedThenAdded(add, "OffWorkServer.mjm");
		assertEquals("2030年05月10日至2030年05月12日", server.data("offwork").get(0).getString("sTime"));
	}

	@Test
	public void leaveListShowsEachDaysOwnAndDeletesPending() throws Exception {
		openList(R.id.qjdj);
		addLeave("看病", 10, 11);
		addLeave("探亲", 20, 20);
		pickDate(list, R.id.ib_clear_text, 2030, 5, 11);
		assertEquals("看病;", rows(R.id.cpntact_list_item_state));
		pickDate(list, R.id.ib_clear_text, 2030, 5, 20);
		assertEquals("探亲;", rows(R.id.cpntact_list_item_state));
		assertEquals(R.drawable.edit_add, icon(0));
		confirmDelete(0);
		assertEquals("", rows(R.id.cpntact_list_item_state));
		assertEquals("看病", server.data("offwork").get(0).getString("reason"));
		pickDate(list, R.id.ib_clear_text, 2024, 3, 5);
		assertEquals(R.drawable.edit_yes, icon(0));
		assertEquals(R.drawable.edit_no, icon(1));
		assertEquals(View.GONE, row(0).findViewById(R.id.news).getVisibility());
	}

	@Test
	public void leaveDetailShowsRequestAndApproval() throws Exception {
		openList(R.id.qjdj);
		addLeave("看病", 10, 11);
		pickDate(list, R.id.ib_clear_text, 2030, 5, 10);
		Activity detail = openRow(0);
		assertEquals("请假时间：2030年05月10日至2030年05月11日", text(detail, "off_timeslot"));
		assertEquals("请假原因：看病", text(detail, "off_reson"));
		assertEquals("审批类型：未审批", text(detail, "approve_status"));
		assertEquals(View.GONE, detail.findViewById(R.id.approve_line).getVisibility());
		pickDate(list, R.id.ib_clear_text, 2024, 3, 4);
		detail = openRow(0);
		assertEquals("审批类型：审批通过", text(detail, "approve_status"));
		assertEquals("审批意见：同意", text(detail, "approve_msg"));
	}

	@Test
	public void travelFormNeedsTitle() throws Exception {
		openList(R.id.cldj);
		Activity add = open(list, R.id.cldj_add).get();
		add.findViewById(R.id.addRecord).performClick();
		assertEquals("差旅标题不能为空!!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.cldj_title)).setText("上海 客户培训");
		((EditText) add.findViewById(R.id.cldj_remark)).setText("培训三天");
		submit(add, add.findViewById(R.id.addRecord), "添加记录成功！！");
		assertEquals("上海 客户培训;", rows(R.id.cldj_name));
		assertEquals("当前状态：未出发;", rows(R.id.cldj_status));
		assertTrue(rows(R.id.cldj_timeslot).matches("时间安排：\\d{4}年\\d\\d月\\d\\d日至\\d{4}年\\d\\d月\\d\\d日;"));
	}

	@Test
	public void travelListFindsByTitleAndDeletesUnstarted() throws Exception {
		openList(R.id.cldj);
		addTravel("上海 客户培训");
		addTravel("北京会议");
		((EditText) list.findViewById(R.id.et_search_keyword)).setText("上海");
		settle();
		assertEquals("上海 客户培训;", rows(R.id.cldj_name));
		((EditText) list.findViewById(R.id.et_search_keyword)).setText("");
		settle();
		confirmDelete(1);
		assertEquals("上海 客户培训;", rows(R.id.cldj_name));
	}

	@Test
	public void travelStagesAreRegisteredInTurn() throws Exception {
		openList(R.id.cldj);
		addTravel("上海 客户培训");
		String[] stages = { "start", "arrive", "back", "over" }, buttons = { "开始登记", "到达登记", "返回登记", "结束登记" };
		for (int stage = 0; stage < 4; stage++) {
			Activity detail = openRow(0);
			assertEquals(buttons[stage], text(detail, "cldj_but"));
			LocationClient.setHostPosition(24.9, 118.6, "地点" + stage);
			detail.findViewById(R.id.cldj_but).performClick();
			AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) remark.findViewById(R.id.cldj_remark)).setText("备注" + stage);
			submit(detail, remark.getButton(DialogInterface.BUTTON_POSITIVE), "登记成功！！");
		}
		assertEquals(View.GONE, row(0).findViewById(R.id.news).getVisibility());
		Activity detail = openRow(0);
		assertEquals("当前状态：已结束", text(detail, "cldj_status"));
		assertEquals(View.GONE, detail.findViewById(R.id.cldj_but).getVisibility());
		for (int stage = 0; stage < 4; stage++) {
			assertEquals(View.VISIBLE, view(detail, stages[stage] + "_line").getVisibility());
			assertTrue(text(detail, stages[stage] + "_msg").endsWith("地点：地点" + stage));
			assertEquals("备注信息：备注" + stage, text(detail, stages[stage] + "_remark"));
			assertTrue(text(detail, stages[stage] + "_time").matches(".*时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}

	/** Presses a travel's stage button and confirms the remark dialog. */
	private static void registerStage(Activity detail) throws Exception {
		ShadowToast.reset();
		detail.findViewById(R.id.cldj_but).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void failedTravelAddOrStageStaysOpenAndAPhotoGoesWithItsOwnTravelOnly() throws Exception {
		openList(R.id.cldj);
		Activity add = open(list, R.id.cldj_add).get();
		((EditText) add.findViewById(R.id.cldj_title)).setText("北京会议");
		failedThenAdded(add, "TravelServer.mjm");
		addTravel("上海 客户培训");
		Activity detail = openRow(0);
		shadowOf(detail).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		File photo = new File("/sdcard/wqsz/img", ShadowToast.getTextOfLatestToast());
		server.on("TravelServer.mjm", p -> null);
		try {
			registerStage(detail);
		} finally {
			LeaveTravelCalls.register(server);
		}
		assertEquals("登记失败，请稍后再试！！", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		registerStage(detail);
		assertEquals("登记成功！！", ShadowToast.getTextOfLatestToast());
		registerStage(openRow(1));
		photo.delete();
		assertFalse(server.data("record").get(0).getString("picAddr").isEmpty());
		assertEquals("", server.data("record").get(1).getString("picAddr"));
	}
}
