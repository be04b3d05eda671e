/*
 * Lists this device's location records between a start date and an end date, and lets the user
 * report a new sign-in or sign-out position. onCreate wires the views, puts today's date prefix in
 * both date fields, and runs searchByDate. searchByDate checks the date range and starts MyTask,
 * which downloads the track into locateList. loadRecordFilter then exposes the first currPage*15
 * entries to the adapter through tempList. showLocate receives a LocationEntity, starts
 * UpLocateTask to post it, and appends it to the list. Tapping a row hands the whole list and the
 * row index to TempPoiActivity.
 */
package com.lantemex.server.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.StringUtil;
import com.lantemex.server.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LocateQdkqActivity extends AActivitySupport implements View.OnClickListener {
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	
	private EditText searchEdit;
	private EditText searchEndEdit;
	/**
	 * Rows the adapter shows: a copy of the first currPage*15 entries, or the same object as
	 * locateList when everything fits.
	 */
	private List<LocationEntity> tempList = new ArrayList<LocationEntity>();
	/**
	 * Full downloaded track; showLocate also appends newly reported positions to it.
	 */
	private ArrayList<LocationEntity> locateList = new ArrayList<LocationEntity>();
	private ListView listView = null;
	private MyListAdapter mlAdapter = null;
	/**
	 * Set to 1 by sign-in and 7 by sign-out; UpLocateTask reads the field when it runs and sends
	 * its current value.
	 */
	private int locateType = 2;
	MyTask myTask = new MyTask();
	private ProgressDialog pd = null;
	private LinearLayout loadMore = null;
	private int currPage = 1;
	/**
	 * Tells the shared date picker which field to fill: 0 for the start field, 1 for the end
	 * field; it is set just before showDialog.
	 */
	private int currDateSel = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_qdkq);
		pd = new ProgressDialog(this);
		initView();
		initEvent();
		// Runs after initEvent has filled both date fields, so the range check can parse them.
		searchByDate();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		pd.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_locate_qdkq, menu);
		return true;
	}

	@Override
	public void initEvent() {
		searchEdit.setText(DateUtils.getIntegralDateTime().substring(0,10));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent toChatIntent = new Intent(LocateQdkqActivity.this, TempPoiActivity.class);
				// Passes the full locateList rather than the window; the window is always a
				// prefix, so the row position is also the index into locateList.
				toChatIntent.putExtra("locations", locateList);
				toChatIntent.putExtra("currIndex", position);
				startActivity(toChatIntent);
			}
		});
		
		searchEdit.setText(DateUtils.getIntegralDateTime().substring(0,10));
		searchEndEdit.setText(DateUtils.getIntegralDateTime().substring(0,10));
	}
	
	/**
	 * Unlike the no-argument version, this one starts the download without checking the date
	 * range.
	 */
	public void searchByDate(String selTime) {
		pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		new MyTask().execute();
	}

	@Override
	public void initView() {
		listView = (ListView)findViewById(R.id.locate_qd_list);
		mlAdapter = new MyListAdapter();
		listView.setAdapter(mlAdapter);
		searchEdit = (EditText)findViewById(R.id.et_search_keyword);
		searchEndEdit = (EditText)findViewById(R.id.et_search_end_keyword);
		loadMore = (LinearLayout)findViewById(R.id.loadmore);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.loginin:
			locateType = 1;
			pd.setTitle("等待中...");
			pd.setMessage("正在上报位置信息，请稍等......");
			pd.show();
			locate();
			break;
		case R.id.ib_clear_text:
			currDateSel = 0;
			showDialog(DATE_DIALOG);
			break;
		case R.id.ib_clear_end_text:
			currDateSel = 1;
			showDialog(DATE_DIALOG);
			break;
		case R.id.search_times:
			// Goes through the range check before any download.
			searchByDate();
			break;
		case R.id.loginout:
			locateType = 7;
			pd.setTitle("等待中...");
			pd.setMessage("正在上报位置信息，请稍等......");
			pd.show();
			locate();
			break;
		case R.id.loadmore:
			// Only widens the window over the entries already loaded.
			currPage++;
			loadRecordFilter();
			break;
		}
	}
	
	/**
	 * Both fields have their dashes removed and are parsed as yyyyMMdd; equal dates pass the
	 * check. A parse error leaves isOK false, so nothing is downloaded, and a toast says why.
	 */
	public void searchByDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		boolean isOK = false;
		try {
			long sDate = sdf.parse(searchEdit.getText().toString().replace("-", "")).getTime();
			long eDate = sdf.parse(searchEndEdit.getText().toString().replace("-", "")).getTime();
			if(eDate>=sDate) {
				isOK = true;
			} else {
				Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间!!", Toast.LENGTH_SHORT).show();
			}
		} catch(Exception e) {
			Toast.makeText(getApplicationContext(), "日期格式不正确!!", Toast.LENGTH_SHORT).show();
		}
			
		if(isOK){
			currPage = 1;
			pd.setTitle("等待中...");
			pd.setMessage("正在下载数据，请稍等......");
			pd.show();
			new MyTask().execute();
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		// Treats null, the literal text "null", empty text, or text containing "xml" or "html" as
		// a failed fix. No upload starts in that case, so the progress dialog shown by the button
		// is dismissed here.
		if(locationBean.getLocateInfo()==null || locationBean.getLocateInfo().equals("null") || 
			locationBean.getLocateInfo().equals("") || locationBean.getLocateInfo().contains("xml") || 
			locationBean.getLocateInfo().contains("html")) {
			pd.dismiss();
			Toast.makeText(getApplicationContext(), "请求定位失败,请重新再试!!", Toast.LENGTH_SHORT).show();
		} else {
			// The upload runs in the background, and UpLocateTask dismisses the progress dialog
			// when it finishes; the row is added below without waiting for the server, and
			// UpLocateTask takes it off again if the upload fails.
			UpLocateTask upLocateTask = new UpLocateTask(locationBean);
			upLocateTask.execute();
			// 256 has bit 8 set, so the adapter draws it with the log_in icon; 8192 has bit 8
			// clear, so sign-out and any other type get the log_out icon.
			locationBean.setLocateType(locateType==1?256:8192);
			locateList.add(locationBean);
			// The adapter counts tempList, so the appended entry shows right away only when
			// tempList is the same object as locateList; otherwise it appears at the next
			// loadRecordFilter.
			mlAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar= null;
		switch (id) {
		//绘制日期选择框
		case DATE_DIALOG:
			calendar = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
							// The same dialog object serves both fields, so currDateSel, set when
							// the button was pressed, picks the target field.
							if(currDateSel==0) {
								searchEdit.setText(new StringBuilder().append(year)
										.append("-")
										.append(StringUtil.fillDate(month + 1)).append("-")
										.append(StringUtil.fillDate(dayOfMonth)));
							} else {
								searchEndEdit.setText(new StringBuilder().append(year)
										.append("-")
										.append(StringUtil.fillDate(month + 1)).append("-")
										.append(StringUtil.fillDate(dayOfMonth)));
							}
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;
		//绘制时间的拾取框
		case TIME_DIALOG:
			calendar = Calendar.getInstance();
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					searchEdit.setText(new StringBuilder()
						.append(StringUtil.fillDate(hourOfDay))
						.append(":")
						.append(StringUtil.fillDate(minute))
						.append(":")
						.append(StringUtil.fillDate(minute)));
				}
			},calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Example: with 20 entries and currPage 1, entries 0 to 14 are copied and load-more shows;
	 * with currPage 2, the window is 30, so tempList becomes locateList itself.
	 */
	public void loadRecordFilter() {
		setPageVisibility();
		tempList = new ArrayList<LocationEntity>();
		
		int pageTotal = currPage*15;
		int maxRecord = locateList.size();
		
		if(maxRecord > pageTotal) {
			maxRecord = pageTotal;
			for(int i = 0; i < maxRecord; i++) {
				tempList.add(locateList.get(i));
			}
		} else {
			tempList = locateList;
		}
		mlAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Visible only while entries remain past currPage*15; a count equal to the window hides it.
	 */
	public void setPageVisibility() {
		int pageTotal = currPage*15;
		int maxRecord = locateList.size();
		if(maxRecord > pageTotal) {
			loadMore.setVisibility(View.VISIBLE);
		} else {
			loadMore.setVisibility(View.GONE);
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
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field and the icon are set again below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.locate_item, null);
			}
			TextView nick = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			nick.setText(tempList.get(position).getLocateTime());
			TextView dateTime = (TextView) convertView.findViewById(R.id.cpntact_list_item_state);
			dateTime.setText(tempList.get(position).getLocateInfo());
			
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			// bit 8 of the locate type marks a sign-in record
			if(((tempList.get(position).getLocateType()>>8) &0x1)==1)
				icon.setImageResource(R.drawable.log_in);
			else 
				icon.setImageResource(R.drawable.log_out);
			return convertView;
		}
	}
	
	class UpLocateTask extends AsyncTask<String, Integer, Boolean>{
		private LocationEntity locationEntity = null;
		
		public UpLocateTask(LocationEntity locationEntity) {
			this.locationEntity = locationEntity;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// The form fields are the device's imsi from the application's HTTP result, an empty
			// picInfo, the coordinates as strings, the address text, and the current locateType.
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("imsi", getWqszApplication().getHttpResult().getImsi());
			paraMap.put("picInfo", "");
			paraMap.put("longitude", ""+locationEntity.getLongitude());
			paraMap.put("latitude", ""+locationEntity.getLatitude());
			paraMap.put("baiduAddr", locationEntity.getLocateInfo());
			paraMap.put("locateType", locateType+"");
			String url = httpUrlManager.getUploadLocationUrl();
			// A failed request (no reply) reports false.
			return HttpUtil.doPost(url, paraMap) != null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Dismisses the dialog that the sign-in or sign-out button showed.
			pd.dismiss();
			// A position the server did not take is taken off the list again.
			if(!result) {
				locateList.remove(locationEntity);
				mlAdapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "上报失败,请重新再试!!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
	class MyTask extends AsyncTask<String, Integer, Boolean>{
		private ArrayList<LocationEntity> found = null;

		@Override
		protected Boolean doInBackground(String... params) {
			// The query uses the phone code, a fixed "1", and both dates with their dashes
			// stripped, read from the fields as they are when the task runs.
			String url = httpUrlManager.getTrackUrl(getWqszApplication().getHttpResult().getPhoneCode(),"1",searchEdit.getText().toString().replace("-", ""),searchEndEdit.getText().toString().replace("-", ""));
			String result = HttpUtil.doGet(url);

			// A null parse result becomes an empty list so onPostExecute can call size() safely.
			// The list is kept in the task; onPostExecute puts it in locateList on the UI thread.
			found = LocationEntity.parseJsonArray(result);
			if(found != null) {
				return true;
			} else {
				found = new ArrayList<LocationEntity>();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			locateList = found;
			// The dialog is dismissed, a toast is shown if nothing was found, and the list is
			// refiltered so the rows and the load-more button match the new track.
			pd.dismiss();
			if(locateList.size()==0)
				ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
			loadRecordFilter();
			super.onPostExecute(result);
		}
		
	}
	
}
