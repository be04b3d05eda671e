/*
 * Lists tasks downloaded from the server, shows them fifteen at a time with a load-more footer and
 * a name filter, and opens a detail screen when a row is tapped. onCreate and onResume both call
 * initData, which shows a progress dialog and starts MyTask; MyTask builds the list in the
 * background, then on the UI thread sets allTaskList, binds the views, builds the first page
 * through loadRecordFilter and attaches the listeners. tempList is the only list the adapter
 * reads, so every paging or filtering step replaces it and then calls notifyDataSetChanged. Views
 * are bound only after the first download, so initView and initEvent rely on allTaskList already
 * being non-null.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class TaskOKActivity extends AActivitySupport implements
		View.OnClickListener {
	//任务记录
	private List<Task> tempList=new ArrayList<Task>();
	private EditText searchEdit;
	/**
	 * Null until MyTask's first onPostExecute, which always leaves it non-null, even when parsing
	 * or the request fails.
	 */
	private List<Task> allTaskList = null;

	private ListView listView = null;

	// List Adapter
	private MyListAdapter mlAdapter = null;
	// 进度对话框
	private ProgressDialog pd = null;
	// 分页加载布局
	private LinearLayout loadMore = null;
	// 页数
	private int currPage = 1;
	private TextWatcher searchWatcher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_ok);
		// Created before initData, because initData shows it.
		pd = new ProgressDialog(this);
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the page makes each return to this screen reload and show only the first 15
		// records.
		currPage=1;
		initData();
	}
	

	public void initData() {
		pd.setTitle("等待中...");
		pd.setMessage("正在更新数据，请稍等......");
		pd.show();
		MyTask myTask=new MyTask();
		myTask.execute();
	}

	@Override
	public void initView() {
		loadMore = (LinearLayout) findViewById(R.id.loadmore);
		searchEdit = (EditText) findViewById(R.id.et_search_keyword);

		listView = (ListView) findViewById(R.id.task_ok_list);
		mlAdapter = new MyListAdapter();
		listView.setAdapter(mlAdapter);

	}

	@Override
	public void initEvent() {
		// 列表Item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent toChatIntent = new Intent(TaskOKActivity.this,
						TaskOKDetailActivity.class);
				Bundle bundle = new Bundle();
				// arg2 is the row position and indexes tempList, the list the adapter draws from,
				// so a row picked from a filtered list opens the matching task.
				bundle.putSerializable("task", tempList.get(arg2));
				
				// Clearing the search box fires afterTextChanged, which restores tempList to the
				// full list before the detail screen opens.
				searchEdit.setText("");
				toChatIntent.putExtras(bundle);
				startActivity(toChatIntent);
			}
		});

		// 搜索框内容改变监听事件; the watcher of the previous download comes off first, so only one
		// filters.
		searchEdit.removeTextChangedListener(searchWatcher);
		searchEdit.addTextChangedListener(searchWatcher = new TextWatcher() {
				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a case-sensitive substring test on the task name; empty text shows
				// the whole list regardless of currPage, so after a search is cleared all records
				// appear even on page 1.
				if (!s.toString().equals("")) {
					tempList = new ArrayList<Task>();
					for (int i=0;i<allTaskList.size();i++) {
						if (allTaskList.get(i).getTaskName().contains(s.toString())) {
							tempList.add(allTaskList.get(i));
						}
					}
				} else {
					tempList = allTaskList;
				}
				mlAdapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void showLocate(LocationEntity locationBean) {

	}

	// 加载更多
	@Override
	public void onClick(View v) {

		// Only the footer view registered with this listener advances the page.
		if (v.getId() == R.id.loadmore) {
			currPage++;
			loadRecordFilter();
		}
	}

	// 载入记录
	public void loadRecordFilter() {

		setPageVisibility();
		tempList=new ArrayList<Task>();
		// Example: with currPage 2 the limit is 30; 40 records put the first 30 into a new
		// tempList, while 25 records make tempList the full list.
		int pageTotal=currPage*15;
		int maxRecord=allTaskList.size();
		if (maxRecord>pageTotal) {
			maxRecord=pageTotal;
			for (int i=0;i<maxRecord;i++) {
				tempList.add(allTaskList.get(i));
			}
		}else {
			tempList=allTaskList;
		}
		mlAdapter.notifyDataSetChanged();
	}

	// 是否显示或隐藏加载更多按钮操作
	public void setPageVisibility() {
		
		int pageTotal=currPage*15;//已加载页内的记录数
		int maxRecord=allTaskList.size();//取与最大记录数
		if (maxRecord>pageTotal) {//显示加载更多
			loadMore.setVisibility(View.VISIBLE);
		}else {
			// Hidden when all records fit, e.g. exactly 15 records on page 1, since 15 > 15 is
			// false.
			loadMore.setVisibility(View.GONE);
		}
		
	}

	/**
	 * List Adapter
	 */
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
			// The click handler works from the row position, so the id is not used.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused; the layout is inflated only when no recycled view is passed
			// in.
			if (convertView == null)
				// 找到卡片的那个布局
				convertView = mInflater.inflate(R.layout.task_item, null);
			TextView nick = (TextView) convertView
					.findViewById(R.id.contact_list_item_name);
			nick.setText(tempList.get(position).getTaskName());
			// 取时
			TextView dateTime = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_state);
			dateTime.setText("添加时间:"+DateUtils.getDateTime(tempList.get(position).getAddTime()));
			// 取时
			TextView taskStatus = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_type);
			taskStatus.setText("分配时限:"+DateUtils.getDateTime(tempList.get(position).getStartTime())+"至"+DateUtils.getDateTime(tempList.get(position).getFinishTime()));
			// 信息内容
			TextView detail = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_detail);
			detail.setText("详细信息:"+tempList.get(position).getTaskDetail());
			return convertView;
		}

	}
	
	class MyTask extends AsyncTask<String, Integer, Boolean> {
		// Starts as the list shown now and is built in the background; onPostExecute hands it to
		// allTaskList on the UI thread.
		private List<Task> taskList = allTaskList;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success=true;
			try {
				String logUrl = httpUrlManager
						.getTasksUrl(getWqszApplication().getHttpResult().getImsi(), "1");
				String result = HttpUtil.doGet(logUrl);
				taskList = Task.parseTasks(result);
				if (taskList!= null) {
					// Also stores the list in the application-wide result object.
					getWqszApplication().getHttpResult().setTaskList(taskList);// 塞入全局变量
				}else{
					taskList=new ArrayList<Task>();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception, keeps the list shown when this download started or falls back
				// to an empty one, so onPostExecute can call size() safely.
				if (taskList == null) {
					taskList=new ArrayList<Task>();
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss(); // 解除对话框
			allTaskList = taskList;
			// Views are bound here rather than in onCreate because loadRecordFilter needs both
			// allTaskList and loadMore.
			initView();
			
			if (allTaskList.size()==0) {
				ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
			}
			loadRecordFilter();
			//设置事件
			initEvent();
			super.onPostExecute(result);
		}

	}
}
