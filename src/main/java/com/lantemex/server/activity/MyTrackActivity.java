/*
 * Lists the phone's track points for a date range, 15 more per page. Two fields hold the start and
 * end dates in yyyy-MM-dd form, filled from a date picker. searchByDate checks the range, shows a
 * progress dialog and runs MyTask, which fetches and parses the track off the UI thread and stores
 * it in locateList on the UI thread. loadRecordFilter then puts the first currPage*15 entries in
 * tempList, which the adapter displays, and shows the load-more row only while entries remain
 * hidden. Tapping an entry opens TempPoiActivity with the full list and the tapped position.
 */
package com.lantemex.server.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.lantemex.server.util.GPSTool;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.StringUtil;
import com.lantemex.server.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyTrackActivity extends AActivitySupport implements View.OnClickListener {

	// 搜索编辑.
	private EditText searchEdit, searchEndEdit;
	/**
	 * These are the ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	/**
	 * This holds the entries on screen and is always a leading slice of locateList. When
	 * everything fits it is the same object as locateList.
	 */
	private List<LocationEntity> tempList = new ArrayList<LocationEntity>();

	/**
	 * This holds the full result of the latest fetch. It is replaced, not appended to, on each
	 * search.
	 */
	private ArrayList<LocationEntity> locateList = new ArrayList<LocationEntity>();
	
	// 轨迹列表.
	private ListView trackView = null;
	private MyListAdapter mlAdapter = null;
	
	private ProgressDialog pd = null;
	
	private LinearLayout loadMore = null;
	/**
	 * The number of 15-entry pages currently shown, counting from 1.
	 */
	private int currPage = 1;
	
	/**
	 * Tells the shared date picker which field to write to: 0 for the start field, anything else
	 * for the end field.
	 */
	private int currDateSel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_track);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		searchByDate();
	}

	@Override
	public void initEvent() {
		
		// The first 10 characters must be the yyyy-MM-dd date that searchByDate parses after
		// removing the dashes.
		searchEdit.setText(DateUtils.getIntegralDateTime().substring(0, 10));
		searchEndEdit.setText(DateUtils.getIntegralDateTime().substring(0, 10));
		
		trackView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent toChatIntent = new Intent(MyTrackActivity.this,
						TempPoiActivity.class);
				// ArrayList goes through the Serializable overload of putExtra, so LocationEntity
				// has to be serializable.
				toChatIntent.putExtra("locations", locateList);
				// The position indexes tempList, but tempList is a prefix of locateList, so it
				// points at the same entry in the list sent along.
				toChatIntent.putExtra("currIndex", position);
				startActivity(toChatIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_clear_text:
			currDateSel = 0;
			// Android caches the dialog after the first showDialog, so both buttons share one
			// picker. Its listener reads currDateSel when a date is set, so reuse still writes to
			// the right field.
			showDialog(DATE_DIALOG); // 显示对话框
			break;
		case R.id.ib_clear_end_text:
			currDateSel = 1;
			showDialog(DATE_DIALOG); // 显示对话框
			break;
		case R.id.search_times:
			searchByDate();
			break;
		case R.id.loadmore:
			// This only widens the slice of data already fetched and makes no new request.
			currPage++;
			loadRecordFilter();
			break;
		default:
			break;
		}
	}

	public void searchByDate() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		boolean isOK = false;
		
		try {
			// Removing the dashes turns yyyy-MM-dd text into the yyyyMMdd form that sdf expects.
			long sDate = sdf.parse(searchEdit.getText().toString().replace("-", "")).getTime();
			long eDate = sdf.parse(searchEndEdit.getText().toString().replace("-", "")).getTime();
			
			// 最多查询三天.
			if (eDate >= sDate && eDate - sDate <= 259200000L) {
				isOK = true;
			} else {
				Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间，并且最多只能查询三天数据!!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "日期格式不正确!!", Toast.LENGTH_SHORT).show();
		}
		
		if (isOK) {
			// A new dialog is made for each search and dismissed in MyTask.onPostExecute.
			pd = new ProgressDialog(this);
			pd.setTitle("等待中...");
			pd.setMessage("正在下载数据，请稍等......");
			pd.show();
			// Runs on every onResume too, so returning from the detail screen refetches, from the
			// first page.
			currPage = 1;
			new MyTask().execute();
		}
	}

	@Override
	public void initView() {
		trackView = (ListView) findViewById(R.id.my_track_list);
		mlAdapter = new MyListAdapter();
		trackView.setAdapter(mlAdapter);
		searchEdit = (EditText) findViewById(R.id.et_search_keyword);
		searchEndEdit = (EditText) findViewById(R.id.et_search_end_keyword);
		
		loadMore = (LinearLayout) findViewById(R.id.loadmore);
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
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

			if (convertView == null) {
				// A recycled row is reused as is, and every text view below is overwritten for the
				// new position.
				convertView = mInflater.inflate(R.layout.track_item, null);
				
			}

			TextView nick = (TextView) convertView
					.findViewById(R.id.contact_list_item_name);
			nick.setText(tempList.get(position).getLocateTime());

			// 类型.
			TextView dateTime = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_state);
			dateTime.setText("类　型：" + GPSTool.getLocateType(tempList.get(position).getLocateType()));

			TextView jwStr = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_jw);
			jwStr.setText("经纬度：" + tempList.get(position).getLongitude() + ","
					+ tempList.get(position).getLatitude());
			
			TextView detail = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_detail);
			detail.setText("地　址：" + tempList.get(position).getLocateInfo());

			return convertView;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar c;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			// The picker month counts from 0, hence the month + 1 when writing the text.
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year,
						int month, int dayOfMonth) {

					if (currDateSel == 0) {
						searchEdit.setText(year + "-"
								+ StringUtil.fillDate(month + 1) + "-"
								+ StringUtil.fillDate(dayOfMonth));
					} else {
						searchEndEdit.setText(year + "-"
								+ StringUtil.fillDate(month + 1) + "-"
								+ StringUtil.fillDate(dayOfMonth));
					}
				}
			}, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view,
						int hourOfDay, int minute) {
					searchEdit.setText(StringUtil.fillDate(hourOfDay) + ":"
							+ StringUtil.fillDate(minute) + ":"
							+ StringUtil.fillDate(minute));
				}
			}, c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), false);
			break;
		}
		return dialog;
	}
	
	class MyTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled in doInBackground and read in onPostExecute. It is never null once doInBackground
		 * returns.
		 */
		private ArrayList<LocationEntity> found = null;

		@Override
		protected Boolean doInBackground(
				String... params) {

			// The dates go into the request without dashes, read from the fields at the moment the
			// task runs.
			String url = httpUrlManager.getTrackUrl(getWqszApplication().getHttpResult()
					.getPhoneCode(), "0", searchEdit.getText()
					.toString().replace("-", ""), searchEndEdit
					.getText().toString().replace("-", ""));

			String result = HttpUtil.doGet(url);

			// A null parse result is replaced by an empty list so onPostExecute can call size() on
			// it. The list is kept in the task and put in locateList on the UI thread.
			found = LocationEntity.parseJsonArray(result);

			if (found != null) {
				return true;
			} else {
				// 置空.
				found = new ArrayList<LocationEntity>();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The list is swapped in on the UI thread, so the adapter never sees it change during
			// a layout pass.
			locateList = found;
			pd.dismiss();
			if (locateList.size() == 0) {
				ToastUtil.show(getApplicationContext(),
						ConstantUtil.NORECORD);
			}
			// searchByDate reset currPage to 1, so this shows the first 15 entries of the new
			// result.
			loadRecordFilter();
			super.onPostExecute(result);
		}
	}
	
	// 加载更多/重载.
	public void loadRecordFilter() {
		
		setPageVisibility();
		tempList = new ArrayList<LocationEntity>();
		
		// With 40 records, page 2 gives pageTotal 30, so the first 30 are copied. Page 3 gives 45,
		// which is not below 40, so all 40 are shown by reference.
		int pageTotal = currPage * 15;
		int maxRecord = locateList.size();
		if (maxRecord > pageTotal) {
			maxRecord = pageTotal;
			for (int i = 0; i < maxRecord; i++) {
				tempList.add(locateList.get(i));
			}
		} else {
			// From here tempList and locateList are the same list, until the next fetch replaces
			// locateList.
			tempList = locateList;
		}
		
		mlAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the same comparison as loadRecordFilter, so the row is visible exactly when records
	 * beyond currPage*15 exist.
	 */
	public void setPageVisibility() {
		
		int pageTotal = currPage * 15;
		int maxRecord = locateList.size();
		if (maxRecord > pageTotal) {
			loadMore.setVisibility(View.VISIBLE);
		} else {
			loadMore.setVisibility(View.GONE);
		}
	}
}
