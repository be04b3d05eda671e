/*
 * Shows the visit log passed in under "visitBean" for editing and uploads the edited text. Line
 * breaks are stored as "@@": initView turns them into newlines for display, and MyTask turns
 * newlines back before calling editVisitLog. On success it returns to LocateKfglVisitTitleActivity
 * and passes along the "customer" extra it received.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.VisitBean;
import com.lantemex.server.util.HttpUtil;

/**
 * 拜访日志修改
 */

public class LocateKfglLogActivity extends AActivitySupport implements View.OnClickListener {
	/**
	 * This is static, so its value is shared by every instance and outlives the activity; it is
	 * cleared before each camera launch.
	 */
	public static String picFileName = "";
	public static EditText detail = null;
	public CustomerBean customerBean;
	public VisitBean visitBean;
	
	private ProgressDialog pd=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_kfgl_log);
		customerBean=(CustomerBean) getIntent().getSerializableExtra("customer");
		visitBean = (VisitBean) getIntent().getSerializableExtra("visitBean");
		pd=new ProgressDialog(this);
		initView();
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
		detail = (EditText)findViewById(R.id.visit_log);
		//显示拜访日志
		String text = visitBean.getRemark().replace("@@", "\n");
		detail.setText(text);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xxcj_phone:
			picFileName = "";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			startActivityForResult(intent, 1); 
			break;
		case R.id.visit_up:
			pd.setTitle("等待中...");
			pd.setMessage("正在更新拜访日志，请稍等......");
			pd.show();
			new MyTask().execute();
			break;
		default:
			break;
		}
	}
	
	class MyTask extends AsyncTask<String, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			// Any "@@" the user types is stored as is, so it reloads as a line break.
			String text = detail.getText().toString().replace("\n", "@@");
			String url = httpUrlManager.editVisitLog(visitBean.getId(), text);
			// True when the update request got a reply.
			return HttpUtil.doGet(url) != null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			// A failed update is shown as such and the screen stays open for another try.
			if (!result) {
				Toast.makeText(getApplicationContext(), "修改拜访日志失败，请稍后再试！！", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "修改拜访日志成功！！", Toast.LENGTH_SHORT).show();
			// Exceptions from starting the title screen are swallowed, after the dialog is gone
			// and the success toast is shown.
			try {
				Intent intent = new Intent();
				intent.setClass(LocateKfglLogActivity.this, LocateKfglVisitTitleActivity.class);
				// CLEAR_TOP removes this screen too if the title screen sits below it in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("customer", customerBean);
				startActivity(intent);
			} catch (Exception e) {
				
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		
	}
}
