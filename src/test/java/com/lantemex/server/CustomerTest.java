package com.lantemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lantemex.server.activity.*;
import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.VisitBean;
import com.lantemex.server.manager.HttpUrlManager;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.stub.CustomerCalls;
import com.lantemex.stub.Host;
import com.lantemex.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Customers, their visit plans, visits and visit logs. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	private static final String IMSI = "460001234567890", HERE = "福建省泉州市丰泽区刺桐路", TIANAN = "福建省泉州市丰泽区田安路";
	private StubServer server;
	private MainActivity main;
	private HttpUrlManager urls;

	@Before
	public void setUp() throws Exception {
		server = Host.start(IMSI);
		server.data.clear();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		urls = new HttpUrlManager(main);
	}

	private <T extends Activity> T open(View view) throws Exception {
		view.performClick();
		return start(shadowOf((Activity) view.getContext()).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private Intent screen(Class<?> cls, CustomerBean c) throws Exception {
		return new Intent(main, cls).putExtra("customer", c).putExtra("visitBean", VisitBean.parseJsonArray(HttpUtil.doGet(urls.getVisitList(c.getId()))).get(0));
	}

	private static void settle() throws Exception {
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the map's top right corner, north-east of its centre. */
	private static void tapMap(Activity a) throws Exception {
		View map = a.findViewById(R.id.bmapsView);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth(), 0, 0));
		settle();
	}

	private CustomerBean customer(String name) throws Exception {
		HttpUtil.doGet(urls.addCustomer(IMSI, name, "王经理", "0595-1234", "刺桐路1号", "118.676", "24.874", HERE));
		return CustomerBean.parseJsonArray(HttpUtil.doGet(urls.getCustomer(IMSI, name))).get(0);
	}

	private static View row(Activity a, int i) {
		ListView rows = (ListView) a.findViewById(R.id.locate_qd_list);
		return rows.getAdapter().getView(i, null, rows);
	}

	private static String rowText(Activity a, int i, int id) {
		return ((TextView) row(a, i).findViewById(id)).getText().toString();
	}

	private static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.locate_qd_list)).getAdapter().getCount();
	}

	@Test
	public void listSearchesByNameAndDeletesOnlyCustomersWithoutVisits() throws Exception {
		customer("泉州茶行");
		HttpUtil.doGet(urls.addVisitTitle(customer("厦门瓷器").getId(), "回访", "", ""));
		LocateKfglActivity list = open(main.findViewById(R.id.kfgl));
		settle();
		assertEquals(2, rows(list));
		for (String name : new String[] { "瓷器", "茶行" }) {
			type(list, R.id.et_search_keyword, name);
			settle();
			assertEquals(1, rows(list));
			assertTrue(rowText(list, 0, R.id.contact_list_item_name).contains(name));
			row(list, 0).findViewById(R.id.news).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
		}
		assertTrue(ShadowToast.showedToast("删除客户失败，客户已有拜访记录不能删除！！"));
		assertTrue(ShadowToast.showedToast("删除客户成功！！"));
		assertEquals(1, server.data("customer").size());
		assertEquals("厦门瓷器", server.data("customer").get(0).getString("name"));
	}

	@Test
	public void addCustomerChecksFieldsAndTakesTheTappedPlaceOrTheCurrentOne() throws Exception {
		LocateKfglActivity list = open(main.findViewById(R.id.kfgl));
		settle();
		list.findViewById(R.id.loginin).performClick();
		// the user fills the form before the first fix has come
		ActivityController<LocateKfglAddActivity> screen = Robolectric.buildActivity(LocateKfglAddActivity.class,
				shadowOf(list).getNextStartedActivity()).create();
		LocateKfglAddActivity add = screen.get();
		type(add, R.id.kfgl_name, "泉州茶行");
		type(add, R.id.kfgl_contact, "王经理");
		type(add, R.id.kfgl_addr, "刺桐路1号");
		type(add, R.id.kfgl_phone, "0595-1234");
		add.findViewById(R.id.addRecord).performClick();
		assertEquals("请在地图上标注客户的位置!!", ShadowToast.getTextOfLatestToast());
		screen.start().resume().visible();
		assertEquals("118.676", text(add, R.id.kfgl_longitude));
		type(add, R.id.kfgl_phone, "");
		add.findViewById(R.id.addRecord).performClick();
		assertEquals("联系电话不能为空!!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data("customer").size());
		tapMap(add);
		assertTrue(Double.parseDouble(text(add, R.id.kfgl_longitude)) > 118.68);
		assertEquals(TIANAN, text(add, R.id.map_addr));
		type(add, R.id.kfgl_phone, "0595-1234");
		add.findViewById(R.id.addRecord).performClick();
		settle();
		assertEquals("添加记录成功！！", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		JSONObject saved = server.data("customer").get(0);
		assertEquals(TIANAN, saved.getString("mapAddr"));
		assertEquals(text(add, R.id.kfgl_longitude), saved.getString("longitude"));

		LocateKfglAddActivity second = open(list.findViewById(R.id.loginin));
		type(second, R.id.kfgl_name, "鲤城茶庄&茶具");
		type(second, R.id.kfgl_contact, "陈老板");
		type(second, R.id.kfgl_phone, "0595-5678");
		LocationClient.setHostPosition(24.906, 118.588, "福建省泉州市鲤城区中山中路");
		second.findViewById(R.id.kfgl_curr_locate).performClick();
		Host.waitFor(() -> text(second, R.id.kfgl_longitude).equals("118.588"));
		second.findViewById(R.id.addRecord).performClick();
		settle();
		saved = server.data("customer").get(1);
		assertEquals("鲤城茶庄&茶具", saved.getString("name"));
		assertEquals("福建省泉州市鲤城区中山中路", saved.getString("addr"));
		assertEquals("118.588", saved.getString("longitude"));
	}

	@Test
	public void customerRowListsItsPlansNewestFirst() throws Exception {
		CustomerBean c = customer("泉州茶行");
		HttpUtil.doGet(urls.addVisitTitle(c.getId(), "首次拜访", "", ""));
		HttpUtil.doGet(urls.addVisitTitle(c.getId(), "二次回访", "", ""));
		LocateKfglActivity list = open(main.findViewById(R.id.kfgl));
		settle();
		ListView rows = (ListView) list.findViewById(R.id.locate_qd_list);
		rows.performItemClick(row(list, 0), 0, 0);
		LocateKfglVisitTitleActivity plans = start(shadowOf(list).getNextStartedActivity());
		settle();
		assertEquals("泉州茶行", text(plans, R.id.title_text));
		assertEquals(2, rows(plans));
		assertEquals("拜访主题：二次回访", rowText(plans, 0, R.id.contact_list_item_name));
		assertEquals("拜访状态：末开始拜访", rowText(plans, 0, R.id.cpntact_list_item_state));
		((ListView) plans.findViewById(R.id.locate_qd_list)).performItemClick(row(plans, 1), 1, 0);
		Intent next = shadowOf(plans).getNextStartedActivity();
		assertEquals(LocateKfglVisitListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("首次拜访", ((VisitBean) next.getSerializableExtra("visitBean")).getTitle());
		plans.findViewById(R.id.loginin).performClick();
		assertEquals(LocateKfglAddVisitTitle.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addedPlanIsOfferedForStart() throws Exception {
		CustomerBean c = customer("泉州茶行");
		HttpUtil.doGet(urls.addVisitTitle(c.getId(), "首次拜访", "", ""));
		LocateKfglAddVisitTitle add = start(new Intent(main, LocateKfglAddVisitTitle.class).putExtra("customer", c));
		add.findViewById(R.id.addRecord).performClick();
		assertEquals("主题名称不能为空!!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.kfgl_visit_add_title, "新品推介&报价");
		add.findViewById(R.id.addRecord).performClick();
		Host.waitFor(() -> "添加记录成功！！".equals(ShadowToast.getTextOfLatestToast()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(LocateKfglVisitActivity.class.getName(), next.getComponent().getClassName());
		VisitBean plan = (VisitBean) next.getSerializableExtra("visitBean");
		assertEquals("新品推介&报价", plan.getTitle());
		assertEquals(0, plan.getStatus());
	}

	@Test
	public void editCustomerKeepsItsIdAndTakesTheTappedPlace() throws Exception {
		CustomerBean c = customer("泉州茶行");
		LocateKfglVisitTitleActivity plans = start(new Intent(main, LocateKfglVisitTitleActivity.class).putExtra("customer", c));
		settle();
		LocateKfglInfoActivity info = open(plans.findViewById(R.id.ui_kfgl_detail_btn));
		assertEquals("王经理", text(info, R.id.kfgl_contact));
		type(info, R.id.kfgl_contact, "李主任");
		tapMap(info);
		info.findViewById(R.id.addRecord).performClick();
		settle();
		assertEquals("修改记录成功！！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.data("customer").size());
		JSONObject saved = server.data("customer").get(0);
		assertEquals("李主任", saved.getString("contact"));
		assertEquals(TIANAN, saved.getString("mapAddr"));
		assertEquals(LocateKfglActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void visitReportsOnOpeningOrAfterAFailedFixWithNoteAndPhotoAsItsDetailShows() throws Exception {
		CustomerBean c = customer("泉州茶行");
		HttpUtil.doGet(urls.addVisitTitle(c.getId(), "新品推介", "", ""));
		LocateKfglVisitListActivity detail = start(screen(LocateKfglVisitListActivity.class, c));
		assertEquals(View.GONE, detail.findViewById(R.id.loadStart).getVisibility());
		LocationClient.setHostPosition(0, 0, null);
		LocateKfglVisitActivity visit = open(detail.findViewById(R.id.loginin));
		settle();
		assertEquals("请求定位失败,请重新再试!!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data("visit").get(0).getInt("status"));
		LocationClient.setHostPosition(24.874, 118.676, HERE);
		type(visit, R.id.visit_detail, "见到王经理");
		visit.findViewById(R.id.xxcj_phone).performClick();
		shadowOf(visit).receiveResult(shadowOf(visit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, visit.findViewById(R.id.line_phone).getVisibility());
		visit.findViewById(R.id.visit_up).performClick();
		settle();
		assertEquals("拜访客户成功！！", ShadowToast.getTextOfLatestToast());
		JSONObject sent = server.data("visit").get(0);
		assertEquals(1, sent.getInt("status"));
		assertTrue(sent.getString("picAddr").startsWith("http://127.0.0.1"));

		LocationClient.setHostPosition(24.880, 118.684, TIANAN);
		detail = start(screen(LocateKfglVisitListActivity.class, c));
		assertEquals("结束拜访客户", text(detail, R.id.loginin));
		visit = open(detail.findViewById(R.id.loginin));
		assertEquals(View.GONE, visit.findViewById(R.id.visit_line_name).getVisibility());
		settle();
		assertEquals(LocateKfglVisitTitleActivity.class.getName(), shadowOf(visit).getNextStartedActivity().getComponent().getClassName());
		detail = start(screen(LocateKfglVisitListActivity.class, c));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.loadEnd).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.loginin).getVisibility());
		assertEquals(sent.getString("visitTime"), text(detail, R.id.visit_time));
		assertEquals(HERE, text(detail, R.id.visit_addr));
		assertEquals("见到王经理", text(detail, R.id.visit_remark));
		assertEquals(sent.getString("visitOverTime"), text(detail, R.id.visit_over_time));
		assertEquals(TIANAN, text(detail, R.id.visit_over_addr));
	}

	@Test
	public void logIsEditedFromThePlanAndKeepsItsLines() throws Exception {
		CustomerBean c = customer("泉州茶行");
		HttpUtil.doGet(urls.addVisitTitle(c.getId(), "回访", "约好周五", ""));
		LocateKfglVisitListActivity detail = start(screen(LocateKfglVisitListActivity.class, c));
		LocateKfglLogActivity log = open(detail.findViewById(R.id.ui_kfgl_detail_btn));
		assertEquals("约好周五", text(log, R.id.visit_log));
		type(log, R.id.visit_log, "约好周五\n带去样品+报价单");
		log.findViewById(R.id.visit_up).performClick();
		settle();
		assertEquals("约好周五@@带去样品+报价单", server.data("visit").get(0).getString("remark"));
		log = start(screen(LocateKfglLogActivity.class, c));
		assertEquals("约好周五\n带去样品+报价单", text(log, R.id.visit_log));
	}

	@Test
	public void failedSavesAreShownAndKeepTheScreenOpen() throws Exception {
		CustomerBean c = customer("泉州茶行");
		HttpUtil.doGet(urls.addVisitTitle(c.getId(), "回访", "约好周五", ""));
		LocateKfglAddActivity add = start(new Intent(main, LocateKfglAddActivity.class));
		type(add, R.id.kfgl_name, "鲤城茶庄");
		type(add, R.id.kfgl_contact, "陈老板");
		type(add, R.id.kfgl_phone, "0595-5678");
		LocateKfglInfoActivity info = start(new Intent(main, LocateKfglInfoActivity.class).putExtra("customer", c));
		type(info, R.id.kfgl_contact, "李主任");
		LocateKfglLogActivity log = start(screen(LocateKfglLogActivity.class, c));
		Intent visit = screen(LocateKfglVisitActivity.class, c);
		server.on("v2", p -> null);
		server.on("CustomerServer.mjm", p -> null);
		server.on("VisitServer.mjm", p -> null);
		try {
			tapMap(add);
			assertEquals("末得到位置信息", text(add, R.id.map_addr));
			add.findViewById(R.id.addRecord).performClick();
			settle();
			assertEquals("添加记录失败，请稍后再试！！", ShadowToast.getTextOfLatestToast());
			info.findViewById(R.id.addRecord).performClick();
			settle();
			assertEquals("修改记录失败，请稍后再试！！", ShadowToast.getTextOfLatestToast());
			log.findViewById(R.id.visit_up).performClick();
			settle();
			assertEquals("修改拜访日志失败，请稍后再试！！", ShadowToast.getTextOfLatestToast());
			LocateKfglVisitActivity report = start(visit);
			settle();
			assertEquals("上报失败,请重新再试!!", ShadowToast.getTextOfLatestToast());
			LocateKfglAddVisitTitle plan = start(new Intent(main, LocateKfglAddVisitTitle.class).putExtra("customer", c));
			type(plan, R.id.kfgl_visit_add_title, "新品推介");
			plan.findViewById(R.id.addRecord).performClick();
			settle();
			assertEquals("添加记录失败，请稍后再试！！", ShadowToast.getTextOfLatestToast());
			for (Activity a : new Activity[] { add, info, log, report, plan }) {
				assertFalse(a.isFinishing());
				assertNull(shadowOf(a).getNextStartedActivity());
			}
			// the plan is saved but the list cannot be read: there is no visit to start, so the form closes
			server.on("VisitServer.mjm", p -> p.get("type").equals("3") ? "{\"status\":1}" : null);
			plan.findViewById(R.id.addRecord).performClick();
			settle();
			assertEquals("添加记录成功！！", ShadowToast.getTextOfLatestToast());
			assertTrue(plan.isFinishing());
		} finally {
			CustomerCalls.register(server);
		}
		assertEquals(1, server.data("customer").size());
		assertEquals("王经理", server.data("customer").get(0).getString("contact"));
		assertEquals(0, server.data("visit").get(0).getInt("status"));
	}
}
