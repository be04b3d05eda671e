/*
 * Fetches the task list for the device's IMSI in the background, stores it on the application's
 * shared HTTP result, and shows it 15 per page in a ListView with a name filter. allTaskList holds
 * everything fetched, and tempList is what the adapter shows: either a page prefix or the filter
 * matches. Each onResume resets to page 1 and fetches again. Views are bound, paging applied and
 * listeners attached only after the fetch completes, in that order. Tapping a row opens
 * TaskNODetailActivity with that Task.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.Task;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskNOActivity extends AActivitySupport implements View.OnClickListener {

	private EditText searchEdit;
	private List<Task> tempList = new ArrayList<Task>();
	private List<Task> allTaskList = null;
	private ListView listView = null;
	private MyListAdapter mlAdapter = null;
	private ProgressDialog pd = null;
	private LinearLayout loadMore = null;
	/**
	 * Number of 15-row pages revealed, so a value of 2 shows up to 30 tasks.
	 */
	private int currPage = 1;
	private TextWatcher searchWatcher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_no);
		pd = new ProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here makes a return from the detail screen start again at 15 rows.
		currPage = 1;
		initData();
	}

	public void initData() {
		pd.setTitle("等待中...");
		pd.setMessage("正在更新数据，请稍等......");
		// The dialog is dismissed in onPostExecute once the fetch ends.
		pd.show();
		MyTask myTask = new MyTask();
		myTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_task_ok, menu);
		return true;
	}

	@Override
	public void initView() {
		loadMore = (LinearLayout) findViewById(R.id.loadmore);
		searchEdit = (EditText) this.findViewById(R.id.et_search_keyword);
		listView = (ListView) this.findViewById(R.id.task_no_list);
		mlAdapter = new MyListAdapter();
		listView.setAdapter(mlAdapter);
	}

	class MyTask extends AsyncTask<String, Integer, Boolean> {
		// Built in the background; onPostExecute hands it to allTaskList on the UI thread.
		private List<Task> taskList = null;

		protected Boolean doInBackground(String... params) {
			try {
				// The URL is built from the IMSI held on the application's shared HTTP result.
				String logUrl = httpUrlManager.getTasksUrl(
						getWqszApplication().getHttpResult().getImsi(), "0");
				String result = HttpUtil.doGet(logUrl);
				taskList = Task.parseTasks(result); // 解析get请求返回的字符串
				for (int i = 0; i < taskList.size(); i++) {
				}
				// A parsed list is stored on the shared HTTP result, and a null parse is replaced
				// by an empty list.
				if (taskList != null) {
					getWqszApplication().getHttpResult().setTaskList(
							taskList);
				} else {
					taskList = new ArrayList<Task>();
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		};

		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			// The views and a new adapter are created after every fetch.
			initView();
			allTaskList = taskList;
			// 请求失败时按无记录处理
			if (allTaskList == null) {
				allTaskList = new ArrayList<Task>();
			}
			if (allTaskList.size() == 0) {
				ToastUtil.show(getApplicationContext(),
						ConstantUtil.NORECORD);
			}
			loadRecordFilter();
			// Listeners are attached last because they read allTaskList, tempList and mlAdapter.
			initEvent();
			super.onPostExecute(result);
		}
	}

	@Override
	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent toChatIntent = new Intent(TaskNOActivity.this,
						TaskNODetailActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes tempList, the displayed list, so filtered or paged rows map
				// to the right Task.
				bundle.putSerializable("task", tempList.get(position));
				// Clearing the search fires afterTextChanged with empty text, which restores the
				// full list.
				searchEdit.setText("");
				toChatIntent.putExtras(bundle);
				TaskNOActivity.this.startActivity(toChatIntent);
			}
		});
		// The watcher of the previous fetch comes off first, so only one filters.
		searchEdit.removeTextChangedListener(searchWatcher);
		searchEdit.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter is a case-sensitive substring match on the task name over all tasks
				// and ignores paging.
				if (!s.toString().equals("")) {
					tempList = new ArrayList<Task>();
					for (int i = 0; i < allTaskList.size(); i++) {
						if (allTaskList.get(i).getTaskName()
								.contains(s.toString())) {
							tempList.add(allTaskList.get(i));
						}
					}
				} else {
					// Empty text shows every task, not just the current page, and shares the same
					// list object as allTaskList.
					tempList = allTaskList;
				}
				mlAdapter.notifyDataSetChanged();
			}
		});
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
		public Task getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused, and a new one is inflated only when none is given.
				convertView = mInflater.inflate(R.layout.task_item, null);
			}

			TextView nick = (TextView) convertView
					.findViewById(R.id.contact_list_item_name);
			nick.setText(tempList.get(position).getTaskName());

			TextView dateTime = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_state);
			dateTime.setText("添加时间:"
					+ DateUtils.getDateTime(tempList.get(position)
							.getAddTime()));

			TextView detail = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_detail);
			detail.setText("详细信息:" + tempList.get(position).getTaskDetail());

			TextView taskStatus = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_type);
			taskStatus.setText("分配时限:"
					+ DateUtils.getDateTime(tempList.get(position)
							.getStartTime())
					+ "至"
					+ DateUtils.getDateTime(tempList.get(position)
							.getFinishTime()));
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loadmore) {
			currPage++;
			loadRecordFilter();
		}

	}

	/**
	 * Rebuilds tempList as the first currPage*15 tasks. For example, with 40 tasks, page 2 gives
	 * 30 rows, and page 3 reaches the else branch and shows all 40.
	 */
	public void loadRecordFilter() {
		setPageVisibility();
		tempList = new ArrayList<Task>();
		int pageTotal = currPage * 15;
		int maxRecord = allTaskList.size();
		if (maxRecord > pageTotal) {
			maxRecord = pageTotal;
			for (int i = 0; i < maxRecord; i++) {
				tempList.add(allTaskList.get(i));
			}
		} else {
			tempList = allTaskList;
		}
		mlAdapter.notifyDataSetChanged();
	}

	/**
	 * The load-more row shows only while tasks remain beyond the current page. For example, 30
	 * tasks at page 2 hides it, since 30 is not greater than 30.
	 */
	public void setPageVisibility() {
		int pageTotal = currPage * 15;
		int maxRecord = allTaskList.size();
		if (maxRecord > pageTotal) {
			loadMore.setVisibility(View.VISIBLE);
		} else {
			loadMore.setVisibility(View.GONE);
		}
	}
}
