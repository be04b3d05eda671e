/*
 * Lists the customers registered under this phone's IMSI, filtered by the search text, and lets
 * the user open, add or delete a customer. Any edit of the search field, and every onResume,
 * starts MyTask, which fetches and parses customers into customerList. loadRecordFilter then
 * copies the visible 15-record pages into tempList for MyListAdapter. Deleting goes through a
 * confirmation dialog and MyDeleteTask, which deletes only customers with no visit records and
 * then reloads the list. pd is shown before each request and dismissed in the tasks'
 * onPostExecute.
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
import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.VisitBean;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.StringUtil;
import com.lantemex.server.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocateKfglActivity extends AActivitySupport implements View.OnClickListener {
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	
	private EditText searchEdit;
	/**
	 * Rows the adapter shows: either a prefix copy of customerList or customerList itself.
	 */
	private List<CustomerBean> tempList = new ArrayList<CustomerBean>();
	/**
	 * Full result of the last query, replaced wholesale by MyTask.
	 */
	private ArrayList<CustomerBean> customerList = new ArrayList<CustomerBean>();
	private ListView listView=null;
	private	MyListAdapter mlAdapter=null;
	private int locateType=2;
	MyTask myTask=new MyTask();
	private ProgressDialog pd=null;
	private LinearLayout loadMore=null;
	/**
	 * Number of 15-record pages shown; only the load-more button raises it.
	 */
	private int currPage=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_kfgl);
		pd=new ProgressDialog(this);
		initView();
		// initData is left to onResume, which always follows onCreate, so the first load does not
		// run twice.
		initEvent();
	}
	
	@Override 
	protected void onResume() {
		super.onResume(); 
		// Reloads on every return to this screen, so a customer added in LocateKfglAddActivity
		// shows up.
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
				searchByCondition(s.toString());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent toChatIntent = new Intent(LocateKfglActivity.this, LocateKfglVisitTitleActivity.class);
				// The position indexes tempList, the rows on display, which a reload running in the
				// background does not replace.
				toChatIntent.putExtra("customer", tempList.get(arg2));
				startActivity(toChatIntent);
			}
		});
	}

	public void searchByCondition(String selText) {
		// Replaces pd with a new dialog; the tasks dismiss whatever pd refers to when they finish.
		pd=new ProgressDialog(this);
		pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		// A new task is needed each time because an AsyncTask instance can run only once.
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
		new MyTask().execute();
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.loginin:
			Intent intent = new Intent();
			// Opens the add screen; the list refreshes through onResume on return.
			intent.setClass(this, LocateKfglAddActivity.class);
			startActivity(intent);
			
			break;
		case R.id.ib_clear_text:
			// Opens the date picker; the chosen day is written into searchEdit, which triggers the
			// search.
			showDialog(DATE_DIALOG);
			break;
		case R.id.loadmore:
			// Shows one more page of the customers already loaded; no new request is made.
			currPage++;
			loadRecordFilter();
			break;
		default:
			break;
		}
	}

	public void showLocate(LocationEntity locationBean) {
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
						// DatePicker months are zero-based, so month + 1 is used.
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
		tempList = new ArrayList<CustomerBean>();
		// Example: currPage 1 gives 15. With 20 customers the first 15 are copied and load-more is
		// shown; with 10 customers tempList becomes customerList itself and load-more is hidden.
		int pageTotal=(currPage*15);
		int maxRecord=customerList.size();
		if(maxRecord>pageTotal){
			maxRecord=pageTotal;
			for(int i=0;i<maxRecord;i++){
				tempList.add(customerList.get(i));
			}
		}else{
			tempList = customerList;
		}
		mlAdapter.notifyDataSetChanged();
	}
	public void setPageVisibility(){
		int pageTotal=(currPage*15);
		int maxRecord=customerList.size();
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
		public CustomerBean getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable ids; every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Rows are recycled, so the texts, icon and delete listener are reset below for
				// the current position.
				convertView=mInflater.inflate(R.layout.kfgl_item, null);
			}
			TextView nick = (TextView)convertView.findViewById(R.id.contact_list_item_name);
			nick.setText(tempList.get(position).getName());
			TextView dateTime = (TextView)convertView.findViewById(R.id.cpntact_list_item_state);
			dateTime.setText(tempList.get(position).getAddTime());
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.user);
			
			// The image with id news acts as the delete button. Its listener is replaced on every
			// bind, so it always targets the row's current position.
			ImageView delete = (ImageView)convertView.findViewById(R.id.news);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					new AlertDialog.Builder(LocateKfglActivity.this)
					.setTitle("提示信息")
					.setMessage("确定要删除吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									pd.setTitle("等待中...");
									pd.setMessage("正在删除数据，请稍等......");
									pd.show();
									// The id is read from tempList when the user confirms. This
									// listener only launches the task; MyDeleteTask closes pd.
									new MyDeleteTask().execute(tempList.get(position).getId());
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							}).show();
				}
			});
			return convertView;
		}
		
	}
	
	class MyTask extends AsyncTask<String,Integer,Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// The query uses the IMSI and the raw search text; dashes are not stripped here,
			// unlike the location screen.
			String url=httpUrlManager.getCustomer(getWqszApplication().getHttpResult().getImsi(), searchEdit.getText().toString());
			String result=HttpUtil.doGet(url);
			// A null parse result is replaced by an empty list, so onPostExecute can call size()
			// without a null check.
			customerList  = CustomerBean.parseJsonArray(result);
			Boolean b = false;
			if(null!=customerList)
				b = true;
			else{
				customerList=new ArrayList<CustomerBean>();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			if(customerList.size()==0)
				ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
			// Rebuilds the visible pages from the new customerList; currPage is not reset.
			loadRecordFilter();
			super.onPostExecute(result);
		}
	}
	class MyDeleteTask extends AsyncTask<String,Integer,Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// A customer with visit records is not deleted
			String visitUrl = httpUrlManager.getVisitList(params[0]);
			String visitResult=HttpUtil.doGet(visitUrl);
			List<VisitBean> list = VisitBean.parseJsonArray(visitResult);
			Boolean b = false;
			// Only a lookup that lists no visits lets the delete go ahead. b is null when the
			// lookup or the delete got no answer, false when the customer has visits.
			if(null!=list && list.size()<=0){
				String url=httpUrlManager.deleteCustomer(params[0]);
				b=HttpUtil.doGet(url)!=null?true:null;
			}else{
				b=null==list?null:false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			if(null==result){
				Toast.makeText(getApplicationContext(), "删除记录失败，请稍后再试！！", Toast.LENGTH_SHORT).show();
			}else if(result){
				Toast.makeText(getApplicationContext(), "删除客户成功！！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "删除客户失败，客户已有拜访记录不能删除！！", Toast.LENGTH_SHORT).show();
			}
			// Reloads the list after every outcome, so a deleted customer disappears and pd is
			// shown again during the reload.
			initData();
			super.onPostExecute(result);
		}
	}
}
