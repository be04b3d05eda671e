package com.lantemex.server.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.VisitBean;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;

import java.util.ArrayList;

public class LocateKfglAddVisitTitle extends AActivitySupport implements
		View.OnClickListener {
	
	private Button addRecord = null;
	EditText kfglTitle = null;
	EditText kfglContent = null;
	EditText kfglPerson = null;
	
	SharePreferenceUtil spu = null;
	
	private CustomerBean customerBean;
	
	private ProgressDialog pd = null;
	
	private ArrayList<VisitBean> visitList = new ArrayList<VisitBean>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_kfgl_visit_add);
        
        spu = new SharePreferenceUtil(getApplicationContext());
        pd = new ProgressDialog(this);
        
        Intent intent = getIntent();
        // customerBean comes from the "customer" extra and is used without a null check in the
        // task and dialog.
        customerBean = (CustomerBean) intent.getSerializableExtra("customer");
        
        initView();
        initEvent();
    }
	
	@Override
	public void initEvent() {
		addRecord.setOnClickListener(this);
	}
	
	@Override
	public void initView() {
		addRecord = (Button) findViewById(R.id.addRecord);
		kfglTitle = (EditText) findViewById(R.id.kfgl_visit_add_title);
		kfglContent = (EditText) findViewById(R.id.kfgl_visit_add_remark);
		kfglPerson = (EditText) findViewById(R.id.kfgl_visit_add_person);
	}

	@Override
	public void onClick(View v) {
		if (checkText()) {
			pd.setTitle("等待中...");
			pd.setMessage("正在添加记录，请稍等......");
			pd.show();
			new MyTask().execute();
		}
	}
	
	public boolean checkText() {
		String tipInfo = "";
		boolean isOk = true;
		// Only the title is required; content and person may be sent empty.
		if (TextUtils.isEmpty(kfglTitle.getText())) {
			tipInfo = "主题名称";
			isOk = false;
		}
		if (!isOk) {
			Toast.makeText(this, tipInfo + "不能为空!!", Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}
	
	class MyTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			String url = httpUrlManager.addVisitTitle(customerBean.getId(), 
					kfglTitle.getText().toString(), 
					kfglContent.getText().toString(), 
					kfglPerson.getText().toString());
			// A null reply to the add request means nothing was saved; the list fetched right after
			// is what the dialog uses.
			String added = HttpUtil.doGet(url);
			String result = HttpUtil.doGet(httpUrlManager.getVisitList(customerBean.getId()));
			// The list is replaced on the worker thread and read later on the UI thread only after
			// onPostExecute.
			visitList = VisitBean.parseJsonArray(result);
			// True when the add request got a reply.
			return added != null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			// A failed add is shown as such and the form stays open for another try.
			if (!result) {
				Toast.makeText(getApplicationContext(), "添加记录失败，请稍后再试！！", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "添加记录成功！！", Toast.LENGTH_SHORT).show();
			// A list that could not be fetched, or is empty, has no visit to start: the screen closes.
			if (visitList == null || visitList.isEmpty()) {
				finish();
				return;
			}
			new AlertDialog.Builder(LocateKfglAddVisitTitle.this)
			.setTitle("提示信息")
			.setMessage("要开始拜访客户吗？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("customer", customerBean);
					// The server lists a customer's visits newest first, so the new visit is the
					// first entry of the refreshed list.
					intent.putExtra("visitBean", visitList.get(0));
					intent.setClass(LocateKfglAddVisitTitle.this, LocateKfglVisitActivity.class);
					startActivity(intent);
					// Finishing removes this screen so back from the visit screen skips the form.
					finish();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining leaves the screen.
					finish();
				}
			}).show();
			super.onPostExecute(result);
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		
	}
}
