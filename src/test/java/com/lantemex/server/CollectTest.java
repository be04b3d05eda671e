package com.lantemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lantemex.server.activity.LocateXXCJActivity;
import com.lantemex.server.activity.Locate_XXCJ_DetailActivity;
import com.lantemex.server.activity.Locate_XXCJ_UPActivity;
import com.lantemex.server.activity.PoiActivity;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.picmanager.ViewPagerActivity;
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

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Information collection, its detail, upload, photo viewer and map. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
	private static final String IMSI = "460001234567890";
	private StubServer server;
	private ActivityController<LocateXXCJActivity> list;

	@Before
	public void setUp() throws Exception {
		server = Host.login(IMSI);
		list = Robolectric.buildActivity(LocateXXCJActivity.class).setup();
	}

	/** Runs the upload screen that xx_set opens: an optional camera photo, a description, upload. */
	private Locate_XXCJ_UPActivity upload(String text, boolean photo) throws Exception {
		ShadowToast.reset();
		list.get().findViewById(R.id.xx_set).performClick();
		Locate_XXCJ_UPActivity up = Robolectric.buildActivity(Locate_XXCJ_UPActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
		if (photo) {
			up.findViewById(R.id.xxcj_phone).performClick();
			Intent camera = shadowOf(up).getNextStartedActivityForResult().intent;
			shadowOf(up).receiveResult(camera, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
			assertEquals(View.VISIBLE, up.findViewById(R.id.line_phone).getVisibility());
		}
		((EditText) up.findViewById(R.id.locate_content)).setText(text);
		up.findViewById(R.id.xxcj_up).performClick();
		Host.waitFor(() -> up.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return up;
	}

	private ListView rows() throws Exception {
		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.locate_xxcj_list);
		Host.waitFor(() -> rows.getAdapter().getCount() == 2);
		return rows;
	}

	private Locate_XXCJ_DetailActivity openFirstDetail() throws Exception {
		upload("仓库门口", true);
		upload("无照片", false);
		ListView rows = rows();
		rows.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(Locate_XXCJ_DetailActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void uploadsWithAndWithoutPhotoAreListedWithMarkerOnFirstOnly() throws Exception {
		LocationClient.setHostPosition(24.874, 118.676, null);
		assertTrue(!upload("x", false).isFinishing());
		assertEquals("请求定位失败,请重新再试!!", ShadowToast.getTextOfLatestToast());
		Host.start(IMSI);
		assertTrue(upload("仓库门口", true).isFinishing());
		assertTrue(upload("无照片", false).isFinishing());
		assertEquals("", Locate_XXCJ_UPActivity.picFileName);
		ListView rows = rows();
		View first = rows.getAdapter().getView(0, null, rows), second = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.VISIBLE, first.findViewById(R.id.pic).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.pic).getVisibility());
		assertEquals("地　址：福建省泉州市丰泽区刺桐路", ((TextView) first.findViewById(R.id.cpntact_list_item_detail)).getText().toString());
		assertEquals("经纬度：118.676,24.874", ((TextView) second.findViewById(R.id.cpntact_list_item_jw)).getText().toString());
	}

	@Test
	public void detailShowsCountAndServerPhotoThatOpensInViewer() throws Exception {
		Locate_XXCJ_DetailActivity detail = openFirstDetail();
		assertEquals("仓库门口", ((TextView) detail.findViewById(R.id.locate_content)).getText().toString());
		assertEquals("1", ((TextView) detail.findViewById(R.id.pic_count)).getText().toString());
		ImageView photo = (ImageView) detail.findViewById(R.id.locate_phone);
		Host.waitFor(() -> photo.getDrawable() != null);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		assertEquals(40, photo.getDrawable().getIntrinsicWidth());
		photo.performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, viewer.getIntExtra("picType", 0));
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, viewer).setup().get();
		Host.waitFor(() -> "1/1".equals(((TextView) pager.findViewById(R.id.imagebrowser_ptv_page)).getText().toString()));
		assertEquals("1/1", ((TextView) pager.findViewById(R.id.imagebrowser_ptv_page)).getText().toString());
	}

	@Test
	public void photoThatFailsToLoadShowsNo404() throws Exception {
		LocationEntity record = new LocationEntity();
		record.setPicture("http://127.0.0.1:" + StubServer.PORT + "/pic/99.jpg");
		Locate_XXCJ_DetailActivity detail = Robolectric.buildActivity(Locate_XXCJ_DetailActivity.class,
				new Intent().putExtra("location", record)).setup().get();
		ImageView photo = (ImageView) detail.findViewById(R.id.locate_phone);
		Host.waitFor(() -> photo.getDrawable() != null);
		assertEquals(R.drawable.no404, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void viewerPagesLocalFilesFromCurrentPicture() throws Exception {
		ArrayList<String> files = new ArrayList<String>();
		for (String name : Arrays.asList("a", "b")) {
			String path = RuntimeEnvironment.getApplication().getCacheDir() + "/" + name + ".jpg";
			FileOutputStream out = new FileOutputStream(path);
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			files.add(path);
		}
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, new Intent()
				.putStringArrayListExtra("pics", files).putExtra("currPic", 1).putExtra("picType", 0)).setup().get();
		Gallery gallery = (Gallery) pager.findViewById(R.id.view_pager);
		Host.waitFor(() -> "2/2".equals(((TextView) pager.findViewById(R.id.imagebrowser_ptv_page)).getText().toString()));
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.imagebrowser_ptv_page)).getText().toString());
		assertEquals(2, gallery.getAdapter().getCount());
	}

	@Test
	public void mapButtonShowsTheRecord() throws Exception {
		Locate_XXCJ_DetailActivity detail = openFirstDetail();
		detail.findViewById(R.id.xxcj_phone).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(PoiActivity.class.getName(), map.getComponent().getClassName());
		LocationEntity record = (LocationEntity) map.getSerializableExtra("location");
		PoiActivity poi = Robolectric.buildActivity(PoiActivity.class, map).setup().get();
		assertEquals("时　间：" + record.getLocateTime(), ((TextView) poi.findViewById(R.id.locate_time)).getText().toString());
		assertEquals("经纬度：118.676,24.874", ((TextView) poi.findViewById(R.id.locate_jw)).getText().toString());
		assertEquals("地　址：福建省泉州市丰泽区刺桐路", ((TextView) poi.findViewById(R.id.locate_addr)).getText().toString());
	}

	@Test
	public void startAfterEndGivesToastAndNoSearch() throws Exception {
		list.get().findViewById(R.id.ib_clear_text).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2099, 0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2099-01-01", ((EditText) list.get().findViewById(R.id.et_search_keyword)).getText().toString());
		ShadowDialog.reset();
		list.get().findViewById(R.id.search_times).performClick();
		assertEquals("开始时间不能大于结束时间!!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
