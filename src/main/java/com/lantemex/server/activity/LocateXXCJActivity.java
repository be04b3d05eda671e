/*
 * Lists the device's location records between a start and an end day, in 15-row pages, and opens
 * the detail for a tapped row. Both days default to today and are chosen through one shared date
 * picker, with currDateSel deciding which field it fills. searchByDate checks that the end is not
 * before the start, then creates a progress dialog and starts MyTask. MyTask fetches the tracks
 * into locateList, and loadRecordFilter slices them into tempList for MyListAdapter. The xx_set
 * button opens the upload screen, and every return to this screen searches again.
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
import java.util.List;

public class LocateXXCJActivity extends AActivitySupport implements
		View.OnClickListener {

	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	private EditText searchEdit;
	private EditText searchEndEdit;
	/**
	 * Rows shown by the adapter: a copy of the first currPage * 15 entries of locateList, or
	 * locateList itself when all of them fit.
	 */
	private List<LocationEntity> tempList = new ArrayList<LocationEntity>();
	private ArrayList<LocationEntity> locateList = new ArrayList<LocationEntity>();
	private ListView trackView = null;
	private MyListAdapter mlAdapter = null;
	private ProgressDialog pd = null;
	private LinearLayout loadMore = null;
	private int currPage = 1;
	/**
	 * Which field the shared date dialog fills: 0 means the start field, 1 means the end field.
	 */
	private int currDateSel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_xxcj);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume runs the search, so records added on the upload screen appear when the user
		// comes back.
		searchByDate();
	}

	@Override
	public void initEvent() {
		trackView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent toChatIntent = new Intent(LocateXXCJActivity.this,
						Locate_XXCJ_DetailActivity.class);
				Bundle bundle = new Bundle();
				// The entity goes into the bundle under "location". The position matches
				// locateList because tempList is always its leading part.
				bundle.putSerializable("location",
						LocateXXCJActivity.this.locateList
								.get(position));
				toChatIntent.putExtras(bundle);
				LocateXXCJActivity.this.startActivity(toChatIntent);
			}
		});

		// Both fields start on the same day; that passes the eDate >= sDate check, so the first
		// search covers today only.
		searchEdit.setText(DateUtils.getIntegralDateTime().substring(0, 10));
		searchEndEdit
				.setText(DateUtils.getIntegralDateTime().substring(0, 10));
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
	}

	@Override
	public void initView() {
		trackView = (ListView) this.findViewById(R.id.locate_xxcj_list);
		mlAdapter = new MyListAdapter();
		trackView.setAdapter(mlAdapter);
		searchEdit = (EditText) this.findViewById(R.id.et_search_keyword);
		searchEndEdit = (EditText) this
				.findViewById(R.id.et_search_end_keyword);
		loadMore = (LinearLayout) this.findViewById(R.id.loadmore);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_clear_text:
			// The picker dialog is created once and reused. Setting the flag before showing it
			// lets that single listener decide at pick time which field to write.
			currDateSel = 0;
			showDialog(DATE_DIALOG);
			break;
		case R.id.ib_clear_end_text:
			currDateSel = 1;
			showDialog(DATE_DIALOG);
			break;
		case R.id.search_times:
			// Unlike the other screen, editing a date does not search by itself; only this button
			// and onResume do.
			searchByDate();
			break;
		case R.id.xx_set:
			Intent toChatIntent = new Intent(LocateXXCJActivity.this,
					Locate_XXCJ_UPActivity.class);
			LocateXXCJActivity.this.startActivity(toChatIntent);
			break;
		case R.id.loadmore:
			currPage++;
			loadRecordFilter();
			break;

		default:
			break;
		}
	}

	public void searchByDate() {
		// Both fields are read as yyyyMMdd after their dashes are removed. Equal days pass the
		// check, and a later start day shows a toast instead of searching.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		boolean isOK = false;
		try {
			long sDate = sdf.parse(
					searchEdit.getText().toString().replace("-", "")).getTime();
			long eDate = sdf.parse(
					searchEndEdit.getText().toString().replace("-", ""))
					.getTime();
			if (eDate >= sDate)
				isOK = true;
			else
				Toast.makeText(LocateXXCJActivity.this.getApplicationContext(),
						"开始时间不能大于结束时间!!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(LocateXXCJActivity.this.getApplicationContext(),
					"日期格式不正确!!", Toast.LENGTH_SHORT).show();
		}
		if (isOK) {
			currPage = 1;
			// A new dialog is made for each search, and MyTask dismisses whichever one this field
			// holds when it finishes.
			pd = new ProgressDialog(this);
			pd.setTitle("等待中...");
			pd.setMessage("正在下载数据，请稍等......");
			pd.show();
			new MyTask().execute();
		}
	}

	/** 显示时间选择dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar c = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// currDateSel was set by the button that opened this dialog.
							if (currDateSel == 0) {
								searchEdit
										.setText(new StringBuilder()
												// 月份从0开始计数
												.append(year)
												.append("-")
												.append(StringUtil
														.fillDate(month + 1))
												.append("-")
												.append(StringUtil
														.fillDate(dayOfMonth)));
							} else {
								searchEndEdit
										.setText(new StringBuilder()
												// 月份从0开始计数
												.append(year)
												.append("-")
												.append(StringUtil
														.fillDate(month + 1))
												.append("-")
												.append(StringUtil
														.fillDate(dayOfMonth)));
							}

						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							searchEdit.setText(new StringBuilder()
									.append(StringUtil.fillDate(hourOfDay))
									.append(":")
									.append(StringUtil.fillDate(minute))
									.append(":")
									.append(StringUtil.fillDate(minute)));
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					false);
			break;
		}
		return dialog;
	}

	/**
	 * Slices locateList as the leave screen does. With 20 records, page 1 copies 15 and shows load
	 * more; page 2 allows 30, so tempList becomes locateList itself and load more hides.
	 */
	public void loadRecordFilter() {
		setPageVisibility();
		tempList = new ArrayList<LocationEntity>();
		int pageTotal = currPage * 15;
		int maxRecord = locateList.size();
		if (maxRecord > pageTotal) {
			maxRecord = pageTotal;
			for (int i = 0; i < maxRecord; i++) {
				tempList.add(locateList.get(i));
			}
		} else {
			tempList = locateList;
		}
		mlAdapter.notifyDataSetChanged();
	}

	public void setPageVisibility() {
		int pageTotal = currPage * 15;
		int maxRecord = locateList.size();
		if (maxRecord > pageTotal) {
			loadMore.setVisibility(View.VISIBLE);
		} else {
			loadMore.setVisibility(View.GONE);
		}
	}

	class MyTask extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<LocationEntity> found = null;

		@Override
		protected Boolean doInBackground(String... params) {
			System.out
					.println(getWqszApplication().getHttpResult().getPhoneCode());
			System.out.println(searchEdit.getText().toString().replace("-", ""));
			// The request uses the phone code held by the application, the fixed argument "4", and
			// both days without dashes.
			String url = httpUrlManager.getTrackUrl(getWqszApplication()
					.getHttpResult().getPhoneCode(), "4", searchEdit.getText()
					.toString().replace("-", ""), searchEndEdit.getText()
					.toString().replace("-", ""));
			String result = HttpUtil.doGet(url);
			// A null parse result is replaced by an empty list below, so later code can always
			// call size() on it. The list is kept in the task and put in locateList on the UI
			// thread.
			found = LocationEntity.parseJsonArray(result);
			Boolean b = false;
			if (found != null) {
				b = true;
			} else {
				found = new ArrayList<LocationEntity>();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			locateList = found;
			pd.dismiss();
			// An empty result still re-slices, which clears the previous rows and hides load more.
			if (locateList.size() == 0)
				ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
			loadRecordFilter();
			super.onPostExecute(result);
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
			if (convertView == null) {
				// Because views are recycled, the picture indicator is explicitly shown or hidden
				// for each row.
				convertView = mInflater.inflate(R.layout.track_item, null);
			}
			ImageView images = (ImageView) convertView.findViewById(R.id.pic);
			// Rows whose picture value is null or empty hide the image view; any other value shows
			// it.
			if (tempList.get(position).getPicture() == null
					|| tempList.get(position).getPicture().equals("")) {
				images.setVisibility(View.GONE);
			} else {
				images.setVisibility(View.VISIBLE);
			}

			TextView nick = (TextView) convertView
					.findViewById(R.id.contact_list_item_name);
			nick.setText(tempList.get(position).getLocateTime());
			TextView dateTime = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_state);
			dateTime.setVisibility(View.GONE);
			TextView jwStr = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_jw);
			// Longitude comes first, then latitude, joined by a comma.
			jwStr.setText("经纬度：" + tempList.get(position).getLongitude() + ","
					+ tempList.get(position).getLatitude());
			TextView detail = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_detail);
			detail.setText("地　址："
					+ tempList.get(position).getLocateInfo());

			return convertView;
		}
	}
}
