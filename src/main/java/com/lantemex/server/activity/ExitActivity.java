package com.lantemex.server.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.services.IntervalLocateService;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;

/**
 * Exit confirmation screen. Touching outside the layout or pressing button 1 closes it. Button 0
 * logs the exit and then quits the app.
 */
public class ExitActivity extends AActivitySupport {

	private LinearLayout layout ;
	private SharePreferenceUtil spu = null ;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		getWqszApplication().addActivity(this);
		layout = (LinearLayout) findViewById(R.id.exit_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(R.string.exit_help_info);
			}
		});
		spu = new SharePreferenceUtil(getApplicationContext());
	}
	
	/**
	 * Any touch that reaches the activity dismisses it. Taps on the layout only show a help toast.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	public void exitbutton1(View v) {
		finish();
	}

	/**
	 * When exit_xxsb_status is set, the interval location service keeps running after exit.
	 */
	public void exitbutton0(View v) {
		//未设置exit_xxsb_status时，退出前停止定时定位服务
		if(! spu.getBoolean("exit_xxsb_status")){
			Intent intent = new Intent(getApplicationContext(),IntervalLocateService.class);
			getApplicationContext().stopService(intent);
		}
		MyTask mTask = new MyTask() ; 
		mTask.execute();
	}
	
	@Override
	public void initView() {
		
	}

	@Override
	public void initEvent() {
	
	}
	
	/**
	 * exit() runs only after the exit log request (type "2") has returned. The task always reports
	 * true.
	 */
	class MyTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			addClientLog();
			return true ; 
		}
		
		public void addClientLog(){
			String logUrl = httpUrlManager.getClientLogUrl(MainActivity.IMSI,"2","1", "");
			HttpUtil.doGet(logUrl);
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			 exit() ;
			super.onPostExecute(flag);
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		
	}
	
}
