/*
 * Lets the user choose a reporting interval from a spinner and flip two on/off switches, saving
 * each choice in SharePreferenceUtil. Switch changes also send a log request to the server on a
 * background MyTask. onCreate creates the preference helper first, then calls initView to bind the
 * widgets and initEvent to restore saved values and attach listeners. That order is required,
 * because initEvent reads both the widget fields and spu.
 */
package com.lantemex.server.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;
import com.lantemex.server.view.SwitchButton;

/**
 * 上报设定Activity
 * **/
public class Locate_XXSB_XXSZActivity extends AActivitySupport implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemSelectedListener{

	Spinner xxInterval=null;     //设定时间间隔
	SwitchButton xxStatus =null; //设定开关状态
	SwitchButton exitXXStatus =null;//退出开关
	SharePreferenceUtil spu =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate__xxsb__xxsz);
		spu = new SharePreferenceUtil(this.getApplicationContext());
		initView();    //初始化各个控件
		initEvent();   //初始化事件
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_locate_xxsbmain, menu);
		return true;
	}

	@Override
	public void initEvent() {
		//获取下拉框
		//创建一个数组适配器
		String[] mItems = getResources().getStringArray(R.array.locate_xx_time_set);//获取配置文件中数组变量
        // The spinner items come from a string-array resource, so a saved spinner index is only
        // meaningful while that array keeps its order and length.
        ArrayAdapter<String> _Adapter =
         new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
		//设置下拉样式
		_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//绑定 Adapter到控件
		xxInterval.setAdapter(_Adapter);
		//设置下拉框默认的位置
		xxInterval.setSelection(spu.getInt("xxsb_interal"));
		// Both switches are restored before any listener is attached, so restoring them cannot
		// call onCheckedChanged or send a log.
		xxStatus.setChecked(spu.getBooleanDefaultTrue("xxsb_status"));
		exitXXStatus.setChecked(spu.getBooleanDefaultTrue("exit_xxsb_status"));
		//设置下拉列表被选中时间触发
		xxInterval.setOnItemSelectedListener(this);
		//设置开关按钮触发事件
		xxStatus.setOnCheckedChangeListener(this);
		exitXXStatus.setOnCheckedChangeListener(this);
	}

	@Override
	public void initView() {
		//初始化界面的控件
		xxInterval = (Spinner)this.findViewById(R.id.xx_interval);
		xxStatus = (SwitchButton)this.findViewById(R.id.xx_status);
		exitXXStatus = (SwitchButton) this.findViewById(R.id.exit_xx_status);
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String result ="";
		// A new task is created for each change because an AsyncTask instance can be executed only
		// once.
		MyTask task = new MyTask();
		switch(buttonView.getId()){
		case R.id.xx_status:
			spu.setBoolean("xxsb_status", isChecked);
			result = "设置成功,状态为："+(isChecked?"开启":"关闭");
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			// The first argument is a type code that depends on the new state, and "1" is passed
			// as the switch value. Both end up in the log URL.
			task.execute((isChecked?"3":"4"),"1");  //发送状态到服务器
			break;
		case R.id.exit_xx_status:
			spu.setBoolean("exit_xxsb_status", isChecked);
			result = "设置成功,状态为："+(isChecked?"开启":"关闭");
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			task.execute((isChecked?"5":"6"),"1");  //发送状态到服务器
			break;
		}
	}

	/**
	 * Runs the log request off the UI thread. doInBackground returns true whatever the request's
	 * outcome, and onPostExecute does nothing with it.
	 */
	class MyTask extends AsyncTask<String,Integer,Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			//发送日志
			addClientLog(params[0],params[1]);   //添加日志
			return true;
		}
		public void addClientLog(String type,String switchs){
			// The URL is built from the static MainActivity.IMSI, the type code, the switch value
			// and an empty final argument.
			String logUrl = httpUrlManager.getClientLogUrl(MainActivity.IMSI,type, switchs, "");
			HttpUtil.doGet(logUrl);   //发送日志
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		//获取下拉列表被选中的值
		String interval = xxInterval.getSelectedItem().toString();
		// Saves the position rather than the shown text, so initEvent can restore it with
		// setSelection.
		spu.setInt("xxsb_interal", xxInterval.getSelectedItemPosition());
		String result = "设置成功,间隔为:"+interval;
		Toast.makeText(this.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void showLocate(LocationEntity locationBean) {

	}

}
