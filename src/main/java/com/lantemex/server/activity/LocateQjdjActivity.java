/*
 * Lists the leave records for one day and lets the user browse, open, add and delete them. The day
 * comes from searchEdit: onResume, and any later edit of that field, shows the shared progress
 * dialog and starts MyTask. MyTask fetches the day's records into offWorkList, and
 * loadRecordFilter then copies the first currPage * 15 of them into tempList, which MyListAdapter
 * draws. Tapping "load more" raises currPage and re-slices the list without a new request.
 * Deleting a pending record runs MyDeleteTask, which reloads through initData when it finishes.
 */
package com.lantemex.server.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import com.lantemex.server.entity.OffWorkBean;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.StringUtil;
import com.lantemex.server.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LocateQjdjActivity extends AActivitySupport implements
		View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	private EditText searchEdit;
	/**
	 * The rows the adapter shows. It is either a new list holding the first currPage * 15 records,
	 * or the very same object as offWorkList when every record fits.
	 */
	private List<OffWorkBean> tempList = new ArrayList<OffWorkBean>();
	/**
	 * Full result of the last fetch. MyTask replaces it as a whole and leaves it non-null, empty
	 * when parsing yields null.
	 */
	private ArrayList<OffWorkBean> offWorkList = new ArrayList<OffWorkBean>();
	private ListView listView = null;
	private MyListAdapter mlAdapter = null;
	/**
	 * Sent as locateType by UpLocateTask; it stays 2 until the add button sets it to 1.
	 */
	private int locateType = 2;
	private ProgressDialog pd = null;
	private LinearLayout loadMore = null;
	/**
	 * Number of 15-row pages currently shown; the load-more click raises it and a search by a new
	 * day sets it back to 1.
	 */
	private int currPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_qjdj);
		// One dialog is reused by every task here, which is why each task's onPostExecute
		// dismisses this same instance.
		pd = new ProgressDialog(this);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes back to the front, so records added or changed on
		// the add and detail screens show up.
		initData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The dialog is dismissed after the activity starts finishing, so a load in progress does
		// not leave it on screen.
		pd.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_locate_qdkq, menu);
		return true;
	}

	@Override
	public void initEvent() {
		// Sets the default day to the first ten characters of the current date-time, the same
		// width as the yyyy-MM-dd text the picker writes. This runs before the watcher is
		// attached, so it does not trigger a search; onResume performs the first one.
		searchEdit.setText(DateUtils.getIntegralDateTime().substring(0, 10));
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
				// Clearing the field starts no request.
				if (!s.toString().equals("")) {
					searchByDate(s.toString());
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Indexing offWorkList works because tempList always holds its first entries in
				// the same order, so list position N is record N in both.
				Intent toChatIntent = new Intent(LocateQjdjActivity.this,
						Locate_QJdj_DetailActivity.class);
				toChatIntent.putExtra("offwork",
						LocateQjdjActivity.this.offWorkList
								.get(position));
				LocateQjdjActivity.this.startActivity(toChatIntent);
			}
		});
	}

	/**
	 * selTime is not read here. MyTask takes the date from searchEdit, which holds the same text
	 * when the watcher calls this.
	 */
	public void searchByDate(String selTime) {
		currPage = 1;
		pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		new MyTask().execute();
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
	}

	@Override
	public void initView() {
		listView = (ListView) this.findViewById(R.id.locate_qd_list);
		mlAdapter = new MyListAdapter();
		listView.setAdapter(mlAdapter);
		searchEdit = (EditText) this.findViewById(R.id.et_search_keyword);
		loadMore = (LinearLayout) this.findViewById(R.id.loadmore);
	}

	public void initData() {
		pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		new MyTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginin:
			// Records type 1 for any later upload, then opens the screen for adding a new record.
			locateType = 1;
			Intent intent = new Intent();
			intent.setClass(this, Locate_QJdj_AddActivity.class);
			this.startActivity(intent);
			break;
		case R.id.ib_clear_text:
			// Opens the date picker; choosing a date rewrites searchEdit and so starts a search
			// through the watcher.
			showDialog(DATE_DIALOG);
			break;
		case R.id.loadmore:
			// Shows 15 more of the rows already fetched, with no new request.
			currPage++;
			loadRecordFilter();
			break;

		default:
			break;
		}
	}

	/** 显示时间选择dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and then reused, so each picker starts at the date
		// or time of its first showing.
		Dialog dialog = null;
		Calendar c = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// Setting this text fires the TextWatcher, and that watcher is what
							// starts the new search.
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
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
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
	 * Rebuilds the visible slice from offWorkList. For example, with 40 records, page 1 shows 15
	 * and page 2 shows 30, each time copying into a new list. Page 3 allows 45, which is more than
	 * 40, so tempList becomes offWorkList itself.
	 */
	public void loadRecordFilter() {
		setPageVisibility();
		tempList = new ArrayList<OffWorkBean>();
		int pageTotal = currPage * 15;
		int maxRecord = offWorkList.size();
		if (maxRecord > pageTotal) {
			maxRecord = pageTotal;
			for (int i = 0; i < maxRecord; i++) {
				tempList.add(offWorkList.get(i));
			}
		} else {
			// Sharing the object is harmless because MyTask assigns a new list to offWorkList
			// rather than changing the old one.
			tempList = offWorkList;
		}
		mlAdapter.notifyDataSetChanged();
	}

	/**
	 * The load-more row stays visible only while some fetched records are still hidden; 15 records
	 * on page 1 hide it.
	 */
	public void setPageVisibility() {
		int pageTotal = currPage * 15;
		int maxRecord = offWorkList.size();
		if (maxRecord > pageTotal) {
			loadMore.setVisibility(View.VISIBLE);
		} else {
			loadMore.setVisibility(View.GONE);
		}
	}

	class MyTask extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<OffWorkBean> found = null;

		@Override
		protected Boolean doInBackground(String... params) {
			// The request is keyed by the device IMSI held by the application and by the day text
			// with its dashes removed.
			String url = httpUrlManager.getOffWork(getWqszApplication()
					.getHttpResult().getImsi(), searchEdit.getText().toString()
					.replace("-", ""));
			String result = HttpUtil.doGet(url);
			// Runs on a worker thread, so the list is kept in the task; onPostExecute puts it in
			// offWorkList on the UI thread.
			found = OffWorkBean.parseJsonArray(result);
			Boolean b = false;
			if (found != null) {
				b = true;
			} else {
				found = new ArrayList<OffWorkBean>();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			offWorkList = found;
			pd.dismiss();
			// An empty result still runs loadRecordFilter, which clears the rows of the previous
			// day.
			if (offWorkList.size() == 0)
				ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
			loadRecordFilter();
			super.onPostExecute(result);
		}
	}

	class MyDeleteTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the record id passed from the row's delete confirmation.
			String url = httpUrlManager.deleteOffWork(params[0]);
			// A failed request (no reply) reports false.
			return HttpUtil.doGet(url) != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			if (result)
				Toast.makeText(getApplicationContext(), "删除记录成功！！",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "删除记录失败，请稍后再试！！",
						Toast.LENGTH_SHORT).show();
			// Reloads the same day, which shows the shared dialog again until that fetch ends.
			initData();
			super.onPostExecute(result);
		}
	}

	class UpLocateTask extends AsyncTask<String, Integer, Boolean> {
		private LocationEntity locationEntity = null;

		public UpLocateTask(LocationEntity locationEntity) {
			this.locationEntity = locationEntity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> paraMap = new HashMap<String, String>();
			// Builds the form fields for the location upload. The coordinates are turned into
			// strings by concatenation, and locateType takes whatever value the field has when the
			// task runs.
			paraMap.put("imsi", getWqszApplication().getHttpResult().getImsi());
			paraMap.put("picInfo", "");
			paraMap.put("longitude", locationEntity.getLongitude() + "");
			paraMap.put("latitude", locationEntity.getLatitude() + "");
			paraMap.put("baiduAddr", locationEntity.getLocateInfo());
			paraMap.put("locateType", locateType + "");
			String url = httpUrlManager.getUploadLocationUrl();
			HttpUtil.doPost(url, paraMap);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			super.onPostExecute(result);
		}
	}

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public OffWorkBean getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows keep their old state, so every branch below sets each view's text,
				// icon and visibility again.
				convertView = mInflater
						.inflate(R.layout.locate_item, null);
			}
			TextView nick = (TextView) convertView
					.findViewById(R.id.contact_list_item_name);
			nick.setText(tempList.get(position).getsTime());
			TextView dateTime = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_state);
			dateTime.setText(tempList.get(position).getReason());

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			ImageView delete = (ImageView) convertView.findViewById(R.id.news);
			// Status 0 shows the add icon and a delete button, status 1 the yes icon, and any
			// other value the no icon. Only status 0 rows can be deleted.
			if (tempList.get(position).getApproveStatus() == 0) {
				icon.setImageResource(R.drawable.edit_add);
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(LocateQjdjActivity.this)
								.setTitle("提示信息")
								.setMessage("确定要删除吗？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												pd.setTitle("等待中...");
												pd.setMessage("正在删除数据，请稍等......");
												pd.show();
												// position is the index the row was drawn for; it is
												// read from tempList when the user confirms.
												new MyDeleteTask().execute(tempList
														.get(position).getId());
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
			} else if (tempList.get(position).getApproveStatus() == 1) {
				icon.setImageResource(R.drawable.edit_yes);
				delete.setVisibility(View.GONE);
			} else {
				icon.setImageResource(R.drawable.edit_no);
				delete.setVisibility(View.GONE);
			}
			convertView.findViewById(R.id.stateicon)
					.setVisibility(View.GONE);
			return convertView;
		}
	}
}
