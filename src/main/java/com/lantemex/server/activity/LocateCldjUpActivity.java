/*
 * Lists a phone's tracked location records for a chosen day and reports sign-in or sign-out
 * positions to the server. A date picked in the dialog is written into the search field, and the
 * field's text watcher starts MyTask. MyTask fetches and parses the records into locateList, then
 * loadRecordFilter copies the visible pages into tempList, which MyListAdapter reads. The sign-in
 * and sign-out buttons set locateType before calling locate(); showLocate checks a position,
 * uploads it with UpLocateTask and appends it to the list. The single ProgressDialog pd is shown
 * before each request and dismissed in the tasks' onPostExecute.
 */
package com.lantemex.server.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.StringUtil;
import com.lantemex.server.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LocateCldjUpActivity extends AActivitySupport implements View.OnClickListener {
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	
	/**
	 * Holds the query text. MyTask reads it on the background thread, so this field is both the
	 * input and, through its watcher, the trigger of every search.
	 */
	private EditText searchEdit;
	/**
	 * Rows the adapter actually shows: either a prefix copy of locateList or locateList itself.
	 */
	private List<LocationEntity> tempList = new ArrayList<LocationEntity>();
	/**
	 * Full result of the last query. MyTask replaces it wholesale and showLocate appends to it.
	 */
	private ArrayList<LocationEntity> locateList = new ArrayList<LocationEntity>();
	private ListView listView=null;
	private	MyListAdapter mlAdapter=null;
	/**
	 * Type sent with an upload: 1 for sign-in, 7 for sign-out, 2 until a button is pressed.
	 */
	private int locateType=2;
	/**
	 * Used only for the first load. An AsyncTask instance can run only once, so later searches
	 * create a new MyTask.
	 */
	MyTask myTask=new MyTask();
	private ProgressDialog pd=null;
	private LinearLayout loadMore=null;
	/**
	 * Number of 15-record pages shown; the load-more button raises it and a new search sets it
	 * back to 1.
	 */
	private int currPage=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_qdkq);
		pd=new ProgressDialog(this);
		initView();
		initEvent();
		initData();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed(); 
		// Closes pd in case a request is still showing it, so the dialog does not outlive the
		// activity.
		pd.dismiss();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_locate_qdkq, menu);
		return true;
	}

	public void initEvent() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every change starts a fresh query, including the date written by the picker.
				searchByDate(s.toString());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent toChatIntent = new Intent(LocateCldjUpActivity.this, TempPoiActivity.class);
				// The whole locateList is sent along with the clicked position. This works because
				// tempList is always a prefix of locateList, so an adapter position indexes both
				// lists the same way.
				toChatIntent.putExtra("locations", locateList);
				toChatIntent.putExtra("currIndex", arg2);
				startActivity(toChatIntent);
			}
		});
	}

	public void searchByDate(String selTime) {
		currPage=1;
		pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		// A new task is created each time; the query text comes from searchEdit inside MyTask, not
		// from selTime.
		new MyTask().execute();
	}

	public void initView() {
		listView=(ListView)findViewById(R.id.locate_qd_list);
		mlAdapter=new MyListAdapter();
		listView.setAdapter(mlAdapter);
		searchEdit = (EditText)findViewById(R.id.et_search_keyword);
		loadMore=(LinearLayout)findViewById(R.id.loadmore);
	}

	public void initData() {
		pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		myTask.execute();
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.loginin:
			// 1 and 7 are the values UpLocateTask sends as locateType. pd stays visible until
			// showLocate rejects the position or UpLocateTask finishes.
			locateType=1;
			pd.setTitle("等待中...");
			pd.setMessage("正在上报位置信息，请稍等......");
			pd.show();
			locate();
			
			break;
		case R.id.ib_clear_text:
			// Opens the date picker; the chosen day is written into searchEdit, which triggers the
			// search.
			showDialog(DATE_DIALOG);
			break;
		case R.id.loginout:
			locateType=7;
			pd.setTitle("等待中...");
			pd.setMessage("正在上报位置信息，请稍等......");
			pd.show();
			locate();
			break;
		case R.id.loadmore:
			// Shows one more page of the records already loaded; no new request is made.
			currPage++;
			loadRecordFilter();
			break;
		default:
			break;
		}
	}

	public void showLocate(LocationEntity locationBean) {
		// A position text that is null, the string "null", empty, or that contains "xml" or "html"
		// is treated as a failed request.
		if(null!=locationBean.getLocateInfo() && !locationBean.getLocateInfo().equals("null") 
				&& !locationBean.getLocateInfo().equals("") && !locationBean.getLocateInfo().contains("xml") 
				&& !locationBean.getLocateInfo().contains("html")){

			locationBean.setLocateType(locateType);
			UpLocateTask upLocateTask=new UpLocateTask(locationBean);
			// The upload runs in the background and dismisses pd when it completes.
			upLocateTask.execute();
			
			locationBean.setLocateType(locateType==1?256:8192);
			// The new entry appears at once only while tempList is the same object as locateList,
			// that is, while the list fits in the shown pages. Otherwise it shows after the next
			// loadRecordFilter. UpLocateTask takes it off again if the upload fails.
			locateList.add(locationBean);
			mlAdapter.notifyDataSetChanged();
		}else{
			pd.dismiss(); 
			Toast.makeText(getApplicationContext(), "请求定位失败,请重新再试!!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar c;
		switch(id)
		{
			case DATE_DIALOG :
				c = Calendar.getInstance();
				dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker dp , int year , int month , int dayOfMonth)
					{
						// DatePicker months are zero-based, so month + 1 is used. The result is
						// year, month and day joined by dashes.
						searchEdit.setText(new StringBuilder().append(year).append("-")
							.append(StringUtil.fillDate(month + 1)).append("-")
							.append(StringUtil.fillDate(dayOfMonth)));
					}
				} , c.get(Calendar.YEAR) , c.get(Calendar.MONTH) , c.get(Calendar.DAY_OF_MONTH)
				);
				break;

			case TIME_DIALOG :
				c = Calendar.getInstance();
				dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view , int hourOfDay , int minute)
					{
						searchEdit.setText(new StringBuilder().append(StringUtil.fillDate(hourOfDay)).append(":")
							.append(StringUtil.fillDate(minute)).append(":")
							.append(StringUtil.fillDate(minute)));
					}
				} , c.get(Calendar.HOUR_OF_DAY) , c.get(Calendar.MINUTE) , false
				);
				break;
		}
		return dialog;
	}
	
	// Shows the first currPage pages of 15 records each
	public void loadRecordFilter(){
		setPageVisibility();
		tempList = new ArrayList<LocationEntity>();
		// Example: currPage 2 gives 30. With 40 records the first 30 are copied and load-more
		// stays visible; with 20 records tempList becomes locateList itself and load-more is
		// hidden.
		int pageTotal=(currPage*15);
		int maxRecord=locateList.size();
		if(maxRecord>pageTotal){
			maxRecord=pageTotal;
			for(int i=0;i<maxRecord;i++){
				tempList.add(locateList.get(i));
			}
		}else{
			tempList = locateList;
		}
		mlAdapter.notifyDataSetChanged();
	}
	public void setPageVisibility(){
		int pageTotal=(currPage*15);
		int maxRecord=locateList.size();
		if(maxRecord>pageTotal){
			loadMore.setVisibility(LinearLayout.VISIBLE);
		}else{
			loadMore.setVisibility(LinearLayout.GONE);
		}
	}

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public LocationEntity getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable ids; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Rows are recycled, so every view below is reset for the current position.
				convertView=mInflater.inflate(R.layout.locate_item, null);
			}
			TextView nick = (TextView)convertView.findViewById(R.id.contact_list_item_name);
			nick.setText(tempList.get(position).getLocateTime());
			
			TextView dateTime = (TextView)convertView.findViewById(R.id.cpntact_list_item_state);
			dateTime.setText(tempList.get(position).getLocateInfo());
			
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			// Bit 8 (value 256) of the stored type picks the sign-in icon: 257 >> 8 & 1 is 1,
			// while 1 >> 8 & 1 is 0.
			if(((tempList.get(position).getLocateType() >> 8) & 0x1) == 1){
				icon.setImageResource(R.drawable.log_in);
			}else{
				icon.setImageResource(R.drawable.log_out);
			}
			return convertView;
		}
		
	}
	
	class MyTask extends AsyncTask<String,Integer,Boolean> {
		private ArrayList<LocationEntity> found=null;

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs on the background thread. The inputs are the phone code, the fixed "1" and the
			// search text with dashes removed, passed twice (yyyy-MM-dd becomes yyyyMMdd).
			String url=httpUrlManager.getTrackUrl(getWqszApplication().getHttpResult().getPhoneCode(), "1", searchEdit.getText().toString().replace("-", ""), searchEdit.getText().toString().replace("-", ""));
			String result=HttpUtil.doGet(url);
			// A null parse result is replaced by an empty list, so onPostExecute can call size()
			// without a null check. The list is kept in the task and put in locateList on the UI
			// thread.
			found = LocationEntity.parseJsonArray(result);
			Boolean b = false;
			if(null!=found)
				b = true;
			else{
				found=new ArrayList<LocationEntity>();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			locateList = found;
			pd.dismiss();
			if(locateList.size()==0)
				ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
			// Rebuilds the visible pages from the new locateList.
			loadRecordFilter();
			super.onPostExecute(result);
		}
		
	}
	
	class UpLocateTask extends AsyncTask<String,Integer,Boolean> {
		private LocationEntity locationEntity=null;
		public UpLocateTask(LocationEntity locationEntity){
			this.locationEntity=	locationEntity;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> paraMap=new HashMap<String,String>();
			paraMap.put("imsi",getWqszApplication().getHttpResult().getImsi());
			paraMap.put("picInfo", "");
			paraMap.put("longitude", locationEntity.getLongitude()+"");
			paraMap.put("latitude", locationEntity.getLatitude()+"");
			paraMap.put("baiduAddr", locationEntity.getLocateInfo());
			// Read from the activity field when the task runs, not from the entity.
			paraMap.put("locateType", locateType+"");
			
			String url=httpUrlManager.getUploadLocationUrl();
			// A failed request (no reply) reports false.
			return HttpUtil.doPost(url, paraMap)!=null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			// A position the server did not take is taken off the list again.
			if(!result){
				locateList.remove(locationEntity);
				mlAdapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "上报失败,请重新再试!!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
