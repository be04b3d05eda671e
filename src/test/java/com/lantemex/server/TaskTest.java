package com.lantemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lantemex.server.activity.TaskNOActivity;
import com.lantemex.server.activity.TaskNODetailActivity;
import com.lantemex.server.activity.TaskNO_DirImageActivity;
import com.lantemex.server.activity.TaskOKActivity;
import com.lantemex.server.activity.TaskOKDetailActivity;
import com.lantemex.server.entity.Task;
import com.lantemex.server.picmanager.ViewPagerActivity;
import com.lantemex.stub.Host;
import com.lantemex.stub.LocateCalls;
import com.lantemex.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Open tasks, task work with photos, the photo picker, done tasks and their detail. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	private static final String IMSI = "460001234567890";
	private static final File DIR = new File("/sdcard/wqsz/img");
	private StubServer server;
	private List<String> before;

	@Before
	public void setUp() throws Exception {
		server = Host.login(IMSI);
		DIR.mkdirs();
		before = Arrays.asList(DIR.list());
	}

	@After
	public void clearPhotos() {
		for (File f : DIR.listFiles()) {
			if (!before.contains(f.getName())) {
				f.delete();
			}
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** A list screen once its fetches are done: the named task's row filtered, or every row (name null). */
	private static AdapterView<?> rows(Activity screen, int listId, int count, String name) throws Exception {
		AdapterView<?> rows = (AdapterView<?>) screen.findViewById(listId);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Host.waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && rows.getCount() == count);
		if (name != null) {
			((EditText) screen.findViewById(R.id.et_search_keyword)).setText(name);
		}
		return rows;
	}

	private TaskNODetailActivity openTask(String name) throws Exception {
		TaskNOActivity list = Robolectric.buildActivity(TaskNOActivity.class).setup().get();
		rows(list, R.id.task_no_list, 2 - server.data("task").size(), name).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(TaskNODetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Taps a grid cell: "add" (count - 2), "del" (count - 1) or a photo. */
	private static void tapCell(TaskNODetailActivity detail, int position) {
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.members);
		grid.performItemClick(null, position < 0 ? grid.getCount() + position : position, 0);
	}

	/** Add, then a button of the photo source menu; returns what it started. */
	private static Intent source(TaskNODetailActivity detail, int button) {
		tapCell(detail, -2);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(detail).getNextStartedActivityForResult().intent;
	}

	private static void takePhoto(TaskNODetailActivity detail) {
		shadowOf(detail).receiveResult(source(detail, R.id.btn_take_photo), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	private static TaskNO_DirImageActivity picker(Intent intent) {
		return Robolectric.buildActivity(TaskNO_DirImageActivity.class, intent).setup().get();
	}

	private static List<String> names(TaskNO_DirImageActivity picker) {
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.child_grid);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(new File(grid.getAdapter().getItem(i).toString()).getName());
		}
		return names;
	}

	/** Checks the picker's cell of the file. */
	private static void check(TaskNO_DirImageActivity picker, File file) {
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.child_grid);
		grid.getAdapter().getView(names(picker).indexOf(file.getName()), null, grid).findViewById(R.id.child_checkbox).performClick();
	}

	private static File photoFile(String name) throws Exception {
		File file = new File(DIR, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private static void press(TaskNODetailActivity detail, int button, String remark) throws Exception {
		((EditText) detail.findViewById(R.id.task_remark)).setText(remark);
		ShadowToast.reset();
		detail.findViewById(button).performClick();
		Host.waitFor(() -> detail.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
	}

	private TaskOKDetailActivity openDone(String name) throws Exception {
		TaskOKActivity list = Robolectric.buildActivity(TaskOKActivity.class).setup().get();
		rows(list, R.id.task_ok_list, server.data("task").size(), name).performItemClick(null, 0, 0);
		TaskOKDetailActivity detail = Robolectric.buildActivity(TaskOKDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Host.waitFor(() -> text(detail.findViewById(R.id.task_status)).length() > 0);
		return detail;
	}

	@Test
	public void openTasksOfThePhoneAreListedAndFilteredByName() throws Exception {
		AdapterView<?> rows = rows(Robolectric.buildActivity(TaskNOActivity.class).setup().get(), R.id.task_no_list, 2, "回访");
		assertEquals(1, rows.getCount());
		assertEquals("客户回访", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.contact_list_item_name)));
		rows.performItemClick(null, 0, 0);
		assertEquals("客户回访", ((Task) shadowOf((Activity) rows.getContext()).getNextStartedActivity().getSerializableExtra("task")).getTaskName());
	}

	@Test
	public void cameraAndFolderPhotosAreViewedRemovedAndTheRestSentOnCompletion() throws Exception {
		File old = photoFile("20200101_080000.jpg");
		TaskNODetailActivity detail = openTask("巡检");
		takePhoto(detail);
		Intent pick = source(detail, R.id.btn_pick_photo);
		TaskNO_DirImageActivity picker = picker(pick);
		check(picker, old);
		picker.findViewById(R.id.sel_but).performClick();
		shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		tapCell(detail, 1);
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(old.getPath(), viewer.getStringArrayListExtra("pics").get(1));
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, viewer).setup().get();
		Host.waitFor(() -> text(pager.findViewById(R.id.imagebrowser_ptv_page)).equals("2/2"));
		assertEquals("2/2", text(pager.findViewById(R.id.imagebrowser_ptv_page)));
		tapCell(detail, -1);
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.members);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.member_remove_ico).getVisibility());
		tapCell(detail, 1);
		assertEquals(3, grid.getCount());
		press(detail, R.id.oktaks, "陈列已整理");
		assertTrue(detail.isFinishing());
		assertEquals("完成任务成功", ShadowToast.getTextOfLatestToast());
		JSONObject done = server.data("task").get(0);
		assertTrue(done.getString("picAddr").matches("http://127.0.0.1:\\d+/pic/\\d+\\.jpg"));
		assertEquals(done.getString("picAddr"), server.data("record").get(0).getString("picAddr"));
		TaskNOActivity list = Robolectric.buildActivity(TaskNOActivity.class).setup().get();
		AdapterView<?> rows = rows(list, R.id.task_no_list, 1, null);
		assertEquals("客户回访", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.contact_list_item_name)));
	}

	@Test
	public void doneTasksShowCompletionTimeStateRemarkPlaceAndPhoto() throws Exception {
		TaskNODetailActivity work = openTask("巡检");
		takePhoto(work);
		LocationClient.setHostPosition(24.874, 118.676, null);
		press(work, R.id.oktaks, "陈列已整理");
		assertEquals("请求定位失败,请重新再试!!", ShadowToast.getTextOfLatestToast());
		tapCell(work, -1);
		Host.start(IMSI);
		press(work, R.id.oktaks, "陈列已整理");
		press(openTask("回访"), R.id.oktaks, "客户满意");
		TaskOKDetailActivity detail = openDone("巡检");
		assertTrue(text(detail.findViewById(R.id.task_time)).startsWith("完成时间：" + StubServer.now().substring(0, 10)));
		assertEquals("完成状态：正常完成", text(detail.findViewById(R.id.task_status)));
		assertEquals("完成备注：陈列已整理", text(detail.findViewById(R.id.task_remark)));
		assertEquals("完成地点：福建省泉州市丰泽区刺桐路", text(detail.findViewById(R.id.task_addr)));
		assertEquals("1", text(detail.findViewById(R.id.pic_count)));
		ImageView photo = (ImageView) detail.findViewById(R.id.locate_phone);
		Host.waitFor(() -> photo.getDrawable() != null);
		assertTrue(shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.no404);
		photo.performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(server.data("task").get(0).getString("picAddr"), viewer.getStringArrayListExtra("pics").get(0));
		JSONObject other = server.data("task").get(1);
		other.put("finishLocate", other.remove("baiduAddr"));
		TaskOKDetailActivity overdue = openDone("回访");
		assertEquals("完成状态：超时完成", text(overdue.findViewById(R.id.task_status)));
		assertEquals("完成地点：福建省泉州市丰泽区刺桐路", text(overdue.findViewById(R.id.task_addr)));
		assertEquals(View.GONE, overdue.findViewById(R.id.line_phone).getVisibility());
	}

	@Test
	public void declineNeedsARemarkThenListsAsDeclinedAndAClosedTaskIsRefused() throws Exception {
		TaskNODetailActivity detail = openTask("回访");
		assertEquals("当前状态：超时未完成", text(detail.findViewById(R.id.task_status)));
		press(detail, R.id.notask, "");
		assertEquals("退订任务，必须填写备注信息（退订原因）！", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		press(detail, R.id.notask, "客户已搬迁");
		assertTrue(detail.isFinishing());
		TaskOKDetailActivity declined = openDone("回访");
		assertEquals("完成状态：任务退订", text(declined.findViewById(R.id.task_status)));
		assertEquals("完成备注：客户已搬迁", text(declined.findViewById(R.id.task_remark)));
		TaskNODetailActivity stale = Robolectric.buildActivity(TaskNODetailActivity.class, detail.getIntent()).setup().get();
		press(stale, R.id.oktaks, "");
		assertEquals("完成任务失败，请稍后再操作！！", ShadowToast.getTextOfLatestToast());
		assertFalse(stale.isFinishing());
		assertEquals(1, server.data("task").size());
	}

	@Test
	public void failedUploadMarksPhotosErrWhichThePickerListsApartAndDeletes() throws Exception {
		File old = photoFile("20200101_080000.jpg");
		TaskNODetailActivity detail = openTask("巡检");
		takePhoto(detail);
		String shot = new File(((AdapterView<?>) detail.findViewById(R.id.members)).getAdapter().getItem(0).toString()).getName();
		server.on("UpPicDataServer.mjm", p -> null);
		try {
			press(detail, R.id.oktaks, "");
		} finally {
			LocateCalls.register(server);
		}
		assertEquals("完成任务失败，请稍后再操作！！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.members)).getCount());
		List<String> failed = names(picker(source(detail, R.id.btn_error_pick_photo)));
		assertTrue(failed.contains("err" + shot));
		TaskNO_DirImageActivity normal = picker(source(detail, R.id.btn_pick_photo));
		List<String> names = names(normal);
		for (String name : failed) {
			assertTrue(name.startsWith("err") && !names.contains(name));
		}
		check(normal, old);
		normal.findViewById(R.id.sel_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(old.exists());
		assertEquals(names.size() - 1, names(normal).size());
	}
}
