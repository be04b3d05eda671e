/*
 * Shows the visit records for the customer passed in the "customer" intent extra, downloaded in
 * the background and shown fifteen rows per page. Each onResume calls initData, which shows the
 * progress dialog and starts a MyTask that downloads and parses the list into visitList. When the
 * task finishes, loadRecordFilter puts the visible part of that list into tempList, and the
 * adapter draws from tempList. The load-more button only widens that window, with no new download.
 * Editing the date field also starts a new download, and tapping a row opens the detail screen
 * with that visit and the customer.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.VisitBean;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.StringUtil;
import com.lantemex.server.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocateKfglVisitTitleActivity extends AActivitySupport implements View.OnClickListener {
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	
	private EditText searchEdit;
	/**
	 * Rows the adapter actually shows: either a fresh copy of the first currPage*15 visits, or the
	 * very same object as visitList when everything fits.
	 */
	private List<VisitBean> tempList = new ArrayList<VisitBean>();
	/**
	 * Full result of the latest download; MyTask replaces it wholesale and leaves an empty list
	 * rather than null when parsing fails.
	 */
	private ArrayList<VisitBean> visitList = new ArrayList<VisitBean>();
	private ListView listView = null;
	private MyListAdapter mlAdapter = null;
	private int locateType = 2;
	private ProgressDialog pd = null;
	private LinearLayout loadMore = null;
	/**
	 * One-based page counter; the visible window is currPage*15 rows, and a reload does not reset
	 * it.
	 */
	private int currPage = 1;
	private CustomerBean customerBean = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_kfgl_visit_list_title);
		pd = new ProgressDialog(this);
		// Must be present: initView reads its name and MyTask its id, so a launch without this
		// extra ends in a NullPointerException.
		customerBean = (CustomerBean) getIntent().getSerializableExtra("customer");
		// initView must run first because initEvent uses searchEdit and listView, which it looks
		// up.
		initView();
		initEvent();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		pd.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again whenever the screen returns to the front, so the list is
		// refetched after changes made on other screens.
		initData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_locate_qdkq, menu);
		return true;
	}

	@Override
	public void initEvent() {
		// Filled before the watcher below is attached, so this initial text does not start a
		// second download on top of the one from onResume.
		searchEdit.setText(DateUtils.getIntegralDateTime().substring(0,10));
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// A cleared field starts no download.
				if(!s.toString().equals("")) {
					searchByDate(s.toString());
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent toChatIntent = new Intent(LocateKfglVisitTitleActivity.this, LocateKfglVisitListActivity.class);
				// Indexes tempList, which holds the rows in display order.
				toChatIntent.putExtra("visitBean", tempList.get(position));
				toChatIntent.putExtra("customer", customerBean);
				startActivity(toChatIntent);
			}
		});
	}
	
	/**
	 * Starts a fresh MyTask each time, because an AsyncTask instance can only be executed once.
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
		loadMore = (LinearLayout)findViewById(R.id.loadmore);
		((TextView)findViewById(R.id.title_text)).setText(customerBean.getName());
	}
	
	public void initData() {
		pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		new MyTask().execute();
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every branch; each branch sets its own target class and adds the
		// customer.
		Intent intent = new Intent();
		switch(v.getId()) {
		case R.id.loginin:
			intent.putExtra("customer", customerBean);
			intent.setClass(this, LocateKfglAddVisitTitle.class);
			startActivity(intent);
			break;
		case R.id.ui_kfgl_detail_btn:
			intent.putExtra("customer", customerBean);
			intent.setClass(this, LocateKfglInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_clear_text:
			// The chosen date is written into searchEdit, and its watcher then triggers the
			// reload.
			showDialog(DATE_DIALOG);
			break;
		case R.id.loadmore:
			// Only widens the window over the visits already downloaded.
			currPage++;
			loadRecordFilter();
			break;
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		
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
							// The picker's month is zero-based, so month + 1 turns index 0 into 1
							// before it is written as year-month-day.
							searchEdit.setText(new StringBuilder().append(year)
									.append("-")
									.append(StringUtil.fillDate(month + 1)).append("-")
									.append(StringUtil.fillDate(dayOfMonth)));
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
	 * Example: with 40 visits and currPage 1, the window is 15, so rows 0 to 14 are copied and
	 * load-more stays visible; with currPage 3, the window is 45, which is at least 40, so
	 * tempList becomes visitList itself.
	 */
	public void loadRecordFilter() {
		setPageVisibility();
		tempList = new ArrayList<VisitBean>();
		
		int pageTotal = currPage*15;
		int maxRecord = visitList.size();
		
		if(maxRecord > pageTotal) {
			maxRecord = pageTotal;
			for(int i = 0; i < maxRecord; i++) {
				tempList.add(visitList.get(i));
			}
		} else {
			tempList = visitList;
		}
		mlAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows load-more only while visits remain past the window; exactly 15 visits on page 1 hides
	 * it.
	 */
	public void setPageVisibility() {
		int pageTotal = currPage*15;
		int maxRecord = visitList.size();
		if(maxRecord > pageTotal) {
			loadMore.setVisibility(View.VISIBLE);
		} else {
			loadMore.setVisibility(View.GONE);
		}
	}
	
	public class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts tempList so the row count matches the current window.
			return tempList.size();
		}
		@Override
		public VisitBean getItem(int position) {
			return visitList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, so no stale text
			// carries over.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kfbf_item, null);
			}
			TextView nick = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			nick.setText("拜访主题：" + tempList.get(position).getTitle());
			String statusText = "";
			// Status 0 and 1 get their own labels; any other value gets the third label.
			if(tempList.get(position).getStatus()==0){
				statusText = "末开始拜访";
			}else if(tempList.get(position).getStatus()==1) {
				statusText = "已开始拜访";
			}else {
				statusText = "已结束拜访";
			}
			TextView dateTime = (TextView) convertView.findViewById(R.id.cpntact_list_item_state);
			dateTime.setText("拜访状态：" + statusText);
			
			TextView remark = (TextView) convertView.findViewById(R.id.cpntact_list_item_detail);
			// The remark text is still filled in, but the view is hidden.
			remark.setVisibility(View.GONE);
			remark.setText("拜访详情：" + tempList.get(position).getRemark());
			
			return convertView;
		}
	}
	
	class MyTask extends AsyncTask<String, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			String url = httpUrlManager.getVisitList(customerBean.getId());
			String result = HttpUtil.doGet(url);

			// parseJsonArray can return null, and it is swapped for an empty list so onPostExecute
			// can call size() safely.
			visitList = VisitBean.parseJsonArray(result);
			if(visitList != null) {
				return true;
			} else {
				visitList = new ArrayList<VisitBean>();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed first, then a toast is shown for an empty result, then the
			// list is refiltered so the rows and the load-more button match the new data.
			pd.dismiss();
			if(visitList.size()==0)
				ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
			loadRecordFilter();
			super.onPostExecute(result);
		}
		
	}
	
}
