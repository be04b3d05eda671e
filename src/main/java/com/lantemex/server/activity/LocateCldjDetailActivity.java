/*
 * Detail screen for one travel record passed in the intent as travelBean, moving it through
 * statuses 0 to 4 (start, arrive, back, over). Each status the record has reached reveals one more
 * section, and the button is labelled with the next step. Pressing the button asks for a remark,
 * shows the progress dialog and calls locate(). showLocate then either rejects an unusable
 * location result or starts UpLocateTask, which posts the record id, next status, location, remark
 * and an optional photo. A photo saved in onActivityResult is remembered in picPath and read back
 * by getPicData during the upload.
 */
package com.lantemex.server.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.TravelBean;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.springframework.util.support.Base64;

public class LocateCldjDetailActivity extends AActivitySupport implements View.OnClickListener {

	/**
	 * The photo taken on this screen for this registration. An empty string means no photo.
	 */
	private String picPath = "";
	// 差旅基本信息
	private TextView cldjTitle = null, cldjRemark = null, cldjTimeSlot = null, cldjStatus = null;
	private TextView startTime = null, startAddr = null, startRemark = null, arriveTime = null, arriveAddr = null, arriveRemark = null, backTime = null, backAddr = null, backRemark = null, overTime = null, overAddr = null, overRemark = null;
	private Button cldjBut = null;
	private LinearLayout startLine = null, arriveLine = null, backLine = null, overLine = null;
	private TravelBean travelBean = null;
	private ProgressDialog pd = null;
	/**
	 * Set from the remark dialog before locate() and read by UpLocateTask; it is cleared at the
	 * start of each button press.
	 */
	private String remark = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_cldj_detail);
		pd = new ProgressDialog(this);
		// initData and initView must both run before initEvent, which reads travelBean and writes
		// into every view that initView looks up.
		initData();
		initView();
		initEvent();
	}

	public void initData() {
		travelBean = (TravelBean) getIntent().getSerializableExtra("travelBean");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_task_okdetail, menu);
		return true;
	}

	@Override
	public void initEvent() {
		cldjTitle.setText("差旅标题：" + travelBean.getTitle());
		cldjTimeSlot.setText("时间安排：" + travelBean.getTimeSlot());
		cldjRemark.setText("详细描述：" + travelBean.getRemark());
		// The status is used directly as an index into ConstantUtil.TRAVEL_STATUS, so it must lie
		// within that array's bounds.
		cldjStatus.setText("当前状态：" + ConstantUtil.TRAVEL_STATUS[travelBean.getStatus()]);
		startTime.setText("开始时间：" + travelBean.getStartTime());
		startAddr.setText("开始地点：" + travelBean.getStartAddr());
		startRemark.setText("备注信息：" + travelBean.getStartRemark());
		arriveTime.setText("到达时间：" + travelBean.getArriveTime());
		arriveAddr.setText("到达地点：" + travelBean.getArriveAddr());
		arriveRemark.setText("备注信息：" + travelBean.getArriveRemark());
		backTime.setText("返回时间：" + travelBean.getBackTime());
		backAddr.setText("返回地点：" + travelBean.getBackAddr());
		backRemark.setText("备注信息：" + travelBean.getBackRemark());
		overTime.setText("结束时间：" + travelBean.getOverTime());
		overAddr.setText("结束地点：" + travelBean.getOverAddr());
		overRemark.setText("备注信息：" + travelBean.getOverRemark());
		// The checks are cumulative: each status shows its own section plus all earlier ones, and
		// the last matching block sets the button text. For status 2, the start and arrive
		// sections become visible and the button reads 返回登记; at status 4 all four sections show
		// and the button is hidden.
		if (travelBean.getStatus() == 0) {
			cldjBut.setText("开始登记");
		}
		if (travelBean.getStatus() >= 1) {
			startLine.setVisibility(View.VISIBLE);
			// Stored addresses are comma-separated; with at least 15 fields the label is replaced
			// by field 14 alone, otherwise the full string set above stays.
			String addr[] = travelBean.getStartAddr().split(",");
			if (addr.length > 14)
				startAddr.setText("开始地点：" + addr[14]);
			cldjBut.setText("到达登记");
		}
		if (travelBean.getStatus() >= 2) {
			arriveLine.setVisibility(View.VISIBLE);
			String addr[] = travelBean.getArriveAddr().split(",");
			if (addr.length > 14)
				arriveAddr.setText("到达地点：" + addr[14]);
			cldjBut.setText("返回登记");
		}
		if (travelBean.getStatus() >= 3) {
			backLine.setVisibility(View.VISIBLE);
			String addr[] = travelBean.getBackAddr().split(",");
			if (addr.length > 14)
				backAddr.setText("返回地点：" + addr[14]);
			cldjBut.setText("结束登记");
		}
		if (travelBean.getStatus() >= 4) {
			overLine.setVisibility(View.VISIBLE);
			String addr[] = travelBean.getOverAddr().split(",");
			if (addr.length > 14)
				overAddr.setText("结束地点：" + addr[14]);
			cldjBut.setVisibility(View.GONE);
		}
	}

	@Override
	public void initView() {
		cldjTitle = (TextView) findViewById(R.id.cldj_title);
		cldjRemark = (TextView) findViewById(R.id.cldj_remark);
		cldjTimeSlot = (TextView) findViewById(R.id.cldj_timeslot);
		cldjStatus = (TextView) findViewById(R.id.cldj_status);
		startTime = (TextView) findViewById(R.id.start_time);
		startAddr = (TextView) findViewById(R.id.start_msg);
		startRemark = (TextView) findViewById(R.id.start_remark);
		arriveTime = (TextView) findViewById(R.id.arrive_time);
		arriveAddr = (TextView) findViewById(R.id.arrive_msg);
		arriveRemark = (TextView) findViewById(R.id.arrive_remark);
		backTime = (TextView) findViewById(R.id.back_time);
		backAddr = (TextView) findViewById(R.id.back_msg);
		backRemark = (TextView) findViewById(R.id.back_remark);
		overTime = (TextView) findViewById(R.id.over_time);
		overAddr = (TextView) findViewById(R.id.over_msg);
		overRemark = (TextView) findViewById(R.id.over_remark);
		cldjBut = (Button) findViewById(R.id.cldj_but);
		startLine = (LinearLayout) findViewById(R.id.start_line);
		arriveLine = (LinearLayout) findViewById(R.id.arrive_line);
		backLine = (LinearLayout) findViewById(R.id.back_line);
		overLine = (LinearLayout) findViewById(R.id.over_line);

	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		// A null, literal "null", empty, or xml- or html-containing location text counts as a
		// failed lookup. The progress dialog shown in onClick is closed here because no task will
		// run.
		if (locationBean.getLocateInfo() == null || locationBean.getLocateInfo().equals("null") || locationBean.getLocateInfo().equals("") || locationBean.getLocateInfo().contains("xml")
				|| locationBean.getLocateInfo().contains("html")) {
			pd.dismiss();
			Toast.makeText(getApplicationContext(), "请求定位失败,请重新再试!!", Toast.LENGTH_SHORT).show();
		} else {
			UpLocateTask upLocateTask = new UpLocateTask(locationBean);
			upLocateTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cldj_but:
			// 提交定位请求，上报信息
			remark = "";
			// The layout is inflated fresh on each press; the positive callback reads its own
			// EditText, which is separate from the activity's cldjRemark field of the same name.
			final View layout = getLayoutInflater().inflate(R.layout.activity_locate_cldj_remark, null);
			new AlertDialog.Builder(this).setTitle("输入备注信息").setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					EditText cldjRemark = (EditText) layout.findViewById(R.id.cldj_remark);
					remark = cldjRemark.getText().toString();
					pd.setTitle("等待中...");
					pd.setMessage("正在上报位置信息，请稍等......");
					pd.show();
					// Shown before locate() and later dismissed either in showLocate or in
					// UpLocateTask.onPostExecute.
					locate();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			break;

		default:
			break;
		}
	}

	class UpLocateTask extends AsyncTask<String, Integer, Boolean> {
		private LocationEntity locationEntity = null;

		public UpLocateTask(LocationEntity locationEntity) {
			this.locationEntity = locationEntity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// 上报差旅登记信息及当前位置
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("imsi", getWqszApplication().getHttpResult().getImsi());
			// picAddr and picInfo are always sent empty; the photo travels only as Base64 text
			// under picData, which is left out when there is no photo or it could not be read.
			map.put("picAddr", "");
			map.put("picInfo", "");
			map.put("travelId", travelBean.getId());
			map.put("type", "2");
			// The requested status is one past the current one, so a record at status 1 asks for
			// status 2.
			map.put("travelStatus", (travelBean.getStatus() + 1) + "");
			byte[] arr = getPicData();
			if (arr != null) {
				map.put("picData", Base64.encodeBytes(arr));
			}
			map.put("longitude", "" + locationEntity.getLongitude());
			map.put("latitude", "" + locationEntity.getLatitude());
			map.put("baiduAddr", locationEntity.getLocateInfo());
			map.put("remark", remark);
			map.put("locateType", "9");
			String url = httpUrlManager.registTravel();
			String json = HttpUtil.doPost(url, map);
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(json);
				// Success needs a reply that parses as JSON with a taskStatus of 1 or more; a
				// missing or malformed reply, or a missing taskStatus key, throws into the catch
				// and yields false.
				if (jobj.getInt("taskStatus") >= 1) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Reads the whole file at picPath into memory in 1024-byte chunks and returns null when
		 * picPath is empty. arr is set only after the loop completes, so any read error also gives
		 * null rather than partial data.
		 */
		public byte[] getPicData() {
			byte[] arr = null;
			if (picPath.equals("")) {
				return arr;
			}
			FileInputStream fis = null;
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				fis = new FileInputStream(new File(picPath));
				byte[] tempbytes = new byte[1024];
				int len;
				while ((len = fis.read(tempbytes)) != -1) {
					baos.write(tempbytes, 0, len);
				}
				arr = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return arr;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the screen stays open so the user can register again.
			if (!result) {
				pd.dismiss();
				Toast.makeText(LocateCldjDetailActivity.this, "登记失败，请稍后再试！！", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(LocateCldjDetailActivity.this, "登记成功！！", Toast.LENGTH_LONG).show();
			pd.dismiss();
			finish();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that finishes with RESULT_OK is handled here, since requestCode is not
		// checked; the image is taken from the result's "data" extra.
		if (resultCode == Activity.RESULT_OK) {
			String sdStatus = Environment.getExternalStorageState();
			// Without mounted external storage nothing is saved and picPath keeps its previous
			// value.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Log.i("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}

			// The file name comes from the current time, on the 24-hour clock.
			String name = new DateFormat().format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
			Toast.makeText(this, name, Toast.LENGTH_LONG).show();

			Bitmap bm = (Bitmap) data.getExtras().get("data");
			FileOutputStream fos = null;
			File imgDir = new File("/sdcard/wqsz/img/");
			imgDir.mkdirs();
			String filename = "/sdcard/wqsz/img/" + name;
			try {
				fos = new FileOutputStream(filename);
				// Written as JPEG at quality 100. If the file cannot be opened, the exception is
				// only logged and picPath is still set below; getPicData then fails to open that
				// path and returns null, so no photo is sent.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			LinearLayout ll = (LinearLayout) findViewById(R.id.line_task_pic);
			ll.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) findViewById(R.id.task_pic);
			iv.setImageBitmap(bm);

			// From here on, UpLocateTask attaches this file to the next upload.
			picPath = filename;
		}
	}
}
