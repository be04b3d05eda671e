package com.lantemex.server;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.baidu.location.LocationClient;
import com.lantemex.server.activity.MainActivity;
import com.lantemex.server.activity.PermissionActivity;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.HttpResult;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.services.IntervalLocateService;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;
import com.lantemex.server.view.ExitDialog;

import java.io.File;

/**
 * Splash screen: stores the IMSI, checks network and SD card, then logs in by IMSI and routes to
 * the licence page or the main page.
 */
public class WelcomeActivity extends AActivitySupport {
	
	private SharePreferenceUtil spu =null ;
	private Handler handler ;
	private LocationClient mLocClient ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		getWqszApplication().addActivity(this);
		spu = new SharePreferenceUtil(this);
		initData();
		// The view and the delayed login start only when the checks pass. Otherwise the screen
		// stays up with no login attempt.
		if(validate()){
			//如果验证通过，初始化视图
			initView();
		}
	}
	
	public void initData(){
		//当前手机IMIS
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);		
		// Every later login and log URL reads this static IMSI, so it must be set before initView
		// schedules the login task.
		MainActivity.IMSI = telManager.getSubscriberId();//获取IMIS号
		spu.setString("imsi", MainActivity.IMSI);
	}
	
    private boolean validate() {
		//判断网络和sdcard是否可用。
		boolean flag = false ;
    	// When validateInternet fails, no branch here sets the flag, so validate returns false.
    	if(validateInternet()){
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				//sd卡可用，初始化文件目录
				initDir();
				flag = true ;
		    } else {
		    	showToastLong(R.string.toast_sdcard_unavailable);
		    	flag = false ; 
		    }
    	}
		return flag ; 
	}

    /**
     * Creates each path in ConstantUtil.DEFAULT_PATH that does not exist yet. Existing directories
     * are left as they are.
     */
    private void initDir() {
		for (String dirName : ConstantUtil.DEFAULT_PATH) {
			File file = new File(dirName);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
    
    @Override
    public void initView() {
	    new SharePreferenceUtil(this.getApplicationContext());  //创建SharePreferenceUtil对象。
	    //创建handler
		handler = new Handler() ; 
		// Keeps the splash visible for 1000 ms before the network login starts.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goLoginActivity();
			}
		}, 1000);
	}
	
	@Override
	public void initEvent()  {
		
	}
    
    public void goLoginActivity(){
		MyTask mTask = new MyTask() ; 
		mTask.execute();
	}
    
    /**
     * Runs the login off the UI thread. The result is true only when the server status is 1.
     */
    class MyTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			String logUrl = httpUrlManager.getLoginUrl(MainActivity.IMSI);
			String result = HttpUtil.doGet(logUrl);
			HttpResult httpResult = HttpResult.parseJson(result);
			if (httpResult != null) {
				httpResult.setImsi(MainActivity.IMSI);
			}
			// A status of 1 means the phone is registered. The result is kept on the application
			// object for later screens, and a client log entry of type "1" is sent.
			if (httpResult != null && httpResult.getStatus() == 1) {
				WelcomeActivity.this.getWqszApplication().setHttpResult(httpResult);
				flag = true;
				addClientLog();
			} else {
				flag = false;
			}
			return flag;
		}
		
		public void addClientLog(){
			String logUrl = httpUrlManager.getClientLogUrl(MainActivity.IMSI,"1","1", "");
			HttpUtil.doGet(logUrl);
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			// A false result covers an unparseable reply as well as a status other than 1. Both
			// show the exit dialog with the IMSI.
			if (! flag) { // 手机不能办理外勤助手业务
				new ExitDialog(WelcomeActivity.this,"您的IMSI号为：" + MainActivity.IMSI +"\r\n您的手机没有办理外勤助手业务！");
			} else {
				// Any licenseShow value other than 1 opens PermissionActivity, which gets the
				// licence text under the key "context". Only a value of 1 goes to MainActivity and
				// starts the interval location service.
				if (WelcomeActivity.this.getWqszApplication().getHttpResult().getLicenseShow() != 1) {
					Intent it = new Intent(WelcomeActivity.this, PermissionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("context", WelcomeActivity.this.getWqszApplication().getHttpResult().getLicenseContent());
					it.putExtras(bundle);
					startActivity(it);
				} else {
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					Intent intent = new Intent(WelcomeActivity.this.getApplicationContext(),IntervalLocateService.class);
					getApplicationContext().startService(intent);
				}
			}
			super.onPostExecute(flag);
		}
	}

	/**
	 * Once the next activity covers this screen, it is finished, so Back never returns to the
	 * splash.
	 */
	@Override
	protected void onPause() { 
		super.onPause();
		finish() ;
	}
	
	/**
	 * 创建快捷方式 
	 */
	public void createShortcut(){
		String title = getResources().getString(R.string.app_name);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent myIntent = new Intent(WelcomeActivity.this,WelcomeActivity.class);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		sendBroadcast(addIntent);
		showToast(R.string.toast_shut_creat);
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Ends the whole process, not just this activity.
		System.exit(0);
	}
	
}
