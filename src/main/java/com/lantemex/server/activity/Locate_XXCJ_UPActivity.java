package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.springframework.util.support.Base64;

/**
 * Information collection: an optional camera photo and a description, sent with the current
 * location as a record of type 4.
 */
public class Locate_XXCJ_UPActivity extends AActivitySupport implements View.OnClickListener {
	/** Path of the photo taken, or empty when there is none; cleared after each upload. */
	public static String picFileName = "";
	private ProgressDialog pd = null;
	private EditText content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate__xxcj__up);
		pd = new ProgressDialog(this);
		picFileName = "";
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_locate__xxcj__up, menu);
		return true;
	}

	@Override
	public void initView() {
		content = (EditText) findViewById(R.id.locate_content);
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xxcj_phone:
			picFileName = "";
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			break;
		case R.id.xxcj_up:
			pd.setTitle("等待中...");
			pd.setMessage("正在上报位置信息，请稍等......");
			pd.show();
			locate();
			break;
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		if (locationBean.getLocateInfo() == null || locationBean.getLocateInfo().equals("")) {
			pd.dismiss();
			Toast.makeText(getApplicationContext(), "请求定位失败,请重新再试!!", Toast.LENGTH_SHORT).show();
		} else {
			new UpLocateTask(locationBean, content.getText().toString()).execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		new File("/sdcard/wqsz/img/").mkdirs();
		String filename = "/sdcard/wqsz/img/"
				+ DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		try {
			FileOutputStream fout = new FileOutputStream(filename);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.close();
			picFileName = filename;
			findViewById(R.id.line_phone).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.locate_phone)).setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the record; the photo goes as Base64 in picData when there is one.
	 */
	class UpLocateTask extends AsyncTask<String, Integer, String> {
		private LocationEntity locationEntity;
		private String picInfo;
		private String _picFileName = picFileName;

		UpLocateTask(LocationEntity locationEntity, String picInfo) {
			this.locationEntity = locationEntity;
			this.picInfo = picInfo;
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("imsi", getWqszApplication().getHttpResult().getImsi());
			paraMap.put("picInfo", picInfo);
			paraMap.put("longitude", locationEntity.getLongitude() + "");
			paraMap.put("latitude", locationEntity.getLatitude() + "");
			paraMap.put("baiduAddr", locationEntity.getLocateInfo());
			paraMap.put("locateType", "4");
			try {
				if (!_picFileName.equals("")) {
					paraMap.put("picData", Base64.encodeBytes(Files.readAllBytes(new File(_picFileName).toPath())));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return HttpUtil.doPost(httpUrlManager.getUploadPictureUrl(), paraMap);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "上报失败,请重新再试!!", Toast.LENGTH_SHORT).show();
				return;
			}
			picFileName = "";
			Toast.makeText(getApplicationContext(), "上报成功！！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
