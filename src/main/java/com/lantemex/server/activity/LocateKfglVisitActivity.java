/*
 * Reports the start or end of a customer visit with the device's location, a note, contact names
 * and an optional camera photo. The customer and visit come from intent extras; each open of the
 * screen and each press of the report button shows a blocking progress dialog and calls locate(),
 * whose result arrives in showLocate. A usable location starts UpLocateTask, which posts the
 * report and, on a reply, returns to LocateKfglVisitTitleActivity. Photos are saved as JPEG by
 * onActivityResult, and the static picFileName carries the saved path to the task.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.VisitBean;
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

import org.springframework.util.support.Base64;

public class LocateKfglVisitActivity extends AActivitySupport implements
		View.OnClickListener {
	/**
	 * One dialog shared by onCreate, onClick, showLocate and the task; every outcome path of a
	 * report dismisses it.
	 */
	private ProgressDialog pd = null;
	private EditText names = null;
	private Button visit_up = null;
	/**
	 * Path of the captured photo, or empty when there is none. It is static, so it outlives this
	 * activity and is cleared after each report that gets through.
	 */
	public static String picFileName = "";
	public EditText detail = null;
	public CustomerBean customerBean;
	public VisitBean visitBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_kfgl_visit);
		// Both extras must be supplied by the caller, since initView dereferences customerBean and
		// visitBean right away.
		customerBean = (CustomerBean) this.getIntent().getSerializableExtra(
				"customer");
		visitBean = (VisitBean) this.getIntent().getSerializableExtra(
				"visitBean");
		this.initView();
		// A report starts as soon as the screen opens, so the non-cancelable dialog is shown
		// before locate() to block input while it runs.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setTitle("等待中...");
		pd.setMessage("正在上报位置信息，请稍等......");
		pd.show();
		this.locate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_locate_xxcj, menu);
		return true;
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initView() {
		detail = (EditText) this.findViewById(R.id.visit_detail);
		TextView title = (TextView) this.findViewById(R.id.title_text);
		title.setText(customerBean.getName());
		names = (EditText) this.findViewById(R.id.visit_names);
		names.setText(customerBean.getContact());
		visit_up = (Button) this.findViewById(R.id.visit_up);
		// Status 1 switches the layout to ending the visit: the name row is hidden and the button
		// and remark labels change; any other status keeps the start layout.
		if (visitBean.getStatus() == 1) {
			this.findViewById(R.id.visit_line_name).setVisibility(View.GONE);
			this.visit_up.setText("结束拜访");
			TextView visit_remark = (TextView) this
					.findViewById(R.id.visit_remark);
			visit_remark.setText("拜访日志");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xxcj_phone:
			// Clearing the path before the camera opens means a cancelled capture leaves no
			// earlier photo attached, since onActivityResult only sets it on RESULT_OK.
			picFileName = "";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// onActivityResult does not check this request code, so any OK result is handled as a
			// photo.
			startActivityForResult(intent, 1);
			break;
		case R.id.visit_up:
			pd.setTitle("等待中...");
			pd.setMessage("正在上报位置信息，请稍等......");
			pd.show();
			this.locate();
			break;
		default:
			break;
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		// A null, empty or literal "null" address, or one containing "xml" or "html", is treated
		// as a failed locate: nothing is posted and the user is asked to retry.
		if (locationBean.getLocateInfo() != null
				&& !locationBean.getLocateInfo().equals("null")
				&& !locationBean.getLocateInfo().equals("")
				&& !locationBean.getLocateInfo().contains("xml")
				&& !locationBean.getLocateInfo().contains("html")) {
			UpLocateTask upLocateTask = new UpLocateTask(locationBean);
			upLocateTask.execute();
		} else {
			pd.dismiss();
			Toast.makeText(getApplicationContext(), "请求定位失败,请重新再试!!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts one visit report. Its result is true when the server replied.
	 */
	class UpLocateTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * The photo path and note are copied here on the UI thread in onPreExecute, so the
		 * background post uses the values from when the task started.
		 */
		private LocationEntity locationEntity = null;
		private String _picFileName = "";
		private String _picInfo = "";

		public UpLocateTask(LocationEntity locationEntity) {
			this.locationEntity = locationEntity;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			this._picFileName = picFileName;
			this._picInfo = detail.getText().toString();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("imsi", getWqszApplication().getHttpResult().getImsi());
			paraMap.put("picAddr", "");
			paraMap.put("picInfo", this._picInfo);
			paraMap.put("csmId", customerBean.getId());
			paraMap.put("type", "1");
			// Null when there is no photo or it could not be read; then the picData key is left
			// out, while picAddr is always sent empty.
			byte[] b = this.getPicData();
			if (b != null) {
				paraMap.put("picData", Base64.encodeBytes(b));
			}
			paraMap.put("longitude", locationEntity.getLongitude() + "");
			paraMap.put("latitude", locationEntity.getLatitude() + "");
			paraMap.put("locateType", "8");
			paraMap.put("id", visitBean.getId());
			// The server gets the next status, so a visit at status 0 is sent as "1" and one at
			// status 1 as "2".
			paraMap.put("status", visitBean.getStatus() + 1 + "");
			paraMap.put("baiduAddr", locationEntity.getLocateInfo());
			paraMap.put("names", names.getText().toString());
			String url = httpUrlManager.getUploadVisitUrl();
			// Only a null reply counts as failure; the reply text is not inspected.
			String reply = HttpUtil.doPost(url, paraMap);
			try {
				// Keeps the dialog up for 4 seconds after the post before the result message
				// appears.
				Thread.sleep(4000);
			} catch (Exception e) {
			}

			return reply != null;
		}

		/**
		 * Reads the whole file into memory in 1024-byte chunks; any exception is printed and null
		 * returned, so the report goes out without a photo.
		 */
		public byte[] getPicData() {
			byte[] result = null;
			if (!this._picFileName.equals("")) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					FileInputStream fis = new FileInputStream(new File(
							this._picFileName));
					byte[] tempbytes = new byte[1024];
					int len;
					while ((len = fis.read(tempbytes)) != -1) {
						baos.write(tempbytes, 0, len);
					}
					fis.close();
					result = baos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed report is shown as such; the screen stays open with its note and photo so
			// the user can report again.
			if (!result) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "上报失败,请重新再试!!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The static path is cleared only after a successful report, so the next visit starts
			// without this photo.
			picFileName = "";
			pd.dismiss();
			Toast.makeText(getApplicationContext(), "拜访客户成功！！",
					Toast.LENGTH_SHORT).show();
			try {
				Intent intent = new Intent();
				intent.setClass(LocateKfglVisitActivity.this,
						LocateKfglVisitTitleActivity.class);
				// With CLEAR_TOP, a title screen already in the task is brought forward and the
				// screens above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("customer", customerBean);
				startActivity(intent);
			} catch (Exception e) {
			}

			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果resultCode的值为-1表明操作正确，不然就有可能是拍照没有保存到sd卡中。
		if (resultCode == RESULT_OK) {
			// 检查SDcard是否存在。
			String sdStatus = Environment.getExternalStorageState();
			// Without mounted external storage the photo is neither saved nor attached, and
			// picFileName stays empty.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Log.i("TestFile",
						"SD card is not avaiable/writeable right now.");
			} else {
				// HH is the 24-hour clock, so 1 AM and 1 PM give different names.
				DateFormat df = new DateFormat();
				// The name follows yyyyMMdd_HHmmss plus ".jpg", so two photos taken within the
				// same second share a name and the later one overwrites the earlier.
				String name = df.format("yyyyMMdd_HHmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				Toast.makeText(this, name, Toast.LENGTH_LONG).show();
				Bundle bundle = data.getExtras();
				// Because the capture intent passed no output URI, the "data" extra holds the
				// camera's small preview bitmap, not a full-size image.
				Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为图片格式
				java.io.FileOutputStream fout = null;
				File folder = new File("/sdcard/wqsz/img/");
				// Creates the whole folder chain if it is absent; its result is not checked.
				folder.mkdirs();
				String filename = "/sdcard/wqsz/img/" + name;
				try {
					fout = new FileOutputStream(filename);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);// 将图片保持至指定的路径。第一个参数为图片的格式，第二个为图片的品质，第三个为目标文件
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fout != null) {
							fout.flush();
							fout.close(); // 关闭输出流
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The path is stored even if writing failed; getPicData then hits the exception
				// path and the report is sent without a photo.
				picFileName = filename;
				System.out.println(picFileName);

				((LinearLayout) this.findViewById(R.id.line_phone))
						.setVisibility(View.VISIBLE);
				((ImageView) this.findViewById(R.id.locate_phone))
						.setImageBitmap(bitmap);
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Dismissing here keeps the dialog from outliving the closed window.
		pd.dismiss();
	}
}
