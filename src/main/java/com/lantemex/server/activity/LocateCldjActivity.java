package com.lantemex.server.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.TravelBean;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Travel registration list: fetches the records filtered by the search text and shows them 15 per
 * page.
 */
public class LocateCldjActivity extends AActivitySupport implements View.OnClickListener{
	
	private List<TravelBean> tempList = new ArrayList<TravelBean>() ;
	private ArrayList<TravelBean> travelList = new ArrayList<TravelBean>() ;
	private ListView listView = null ;
	private MyListAdapter mlAdapter = null ;
	private int locateType = 2 ;
	private ProgressDialog pd = null ; 
	private EditText searchEdit ;
	private LinearLayout loadMore = null ;
	/**
	 * Page counter. The number of visible rows is currPage * 15.
	 */
	private int currPage = 1 ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_cldj);
		pd = new ProgressDialog(this);
		initView() ; 
		initEvent() ;
	}
	
	/**
	 * Data is reloaded on every resume, so a record added on another screen shows up after
	 * returning.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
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
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a new fetch. The search text is read again inside the task, so
				// the title argument is not used.
				searchByTitle(s.toString());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent toChatIntent=new Intent(LocateCldjActivity.this,LocateCldjDetailActivity.class);
				// Indexing travelList by the list position works because tempList is always the
				// first rows of travelList, in the same order.
				toChatIntent.putExtra("travelBean", travelList.get(arg2));
				startActivity(toChatIntent);
			}
		});
	}
	
	public void searchByTitle(String title){
    	pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		MyTask mTask = new MyTask() ;
		mTask.execute();
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.locate_qd_list);
		mlAdapter = new MyListAdapter() ; 
		listView.setAdapter(mlAdapter);
		searchEdit =(EditText) findViewById(R.id.et_search_keyword);
		loadMore = (LinearLayout) findViewById(R.id.loadmore) ;
	}
	
	public void initData() {
		pd.setTitle("等待中...");
		pd.setMessage("正在下载数据，请稍等......");
		pd.show();
		MyTask mTask = new MyTask() ;
		mTask.execute();
	}
	
	class MyTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String url = httpUrlManager.getTravel(getWqszApplication().getHttpResult().getImsi(),searchEdit.getText().toString());
			String result = HttpUtil.doGet(url) ;
			// The whole list is replaced. A null parse result becomes an empty list, so
			// onPostExecute can call size() without a null check.
			travelList = TravelBean.parseJson(result);
			if(travelList != null){
				return true ;
			}else{
				travelList = new ArrayList<TravelBean>();
				return false ; 
			}
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			pd.dismiss();
			// An empty result shows a toast but still refreshes the list, which clears the old
			// rows.
			if(travelList.size()==0){
				ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
			}
			loadRecordFilter();
			super.onPostExecute(flag);
		}
	}

	public class MyListAdapter extends BaseAdapter {
		@Override
		 public int getCount() {
			return tempList.size() ;
		}
		@Override
		 public TravelBean getItem(int position) {
			return tempList.get(position);
		}
		@Override
		 public long getItemId(int position) {
			return 0;
		 }
		@Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.cldj_item, null) ;
			}
			TextView nick = (TextView) convertView.findViewById(R.id.cldj_name);
			nick.setText(tempList.get(position).getTitle());
			TextView dateTime = (TextView) convertView.findViewById(R.id.cldj_timeslot);
			dateTime.setText("时间安排："+tempList.get(position).getTimeSlot());
			TextView status = (TextView) convertView.findViewById(R.id.cldj_status);
			// The status value is used as an index into TRAVEL_STATUS, so it must stay within that
			// array's bounds.
			status.setText("当前状态："+ConstantUtil.TRAVEL_STATUS[tempList.get(position).getStatus()]);
			// Only records with status 0 show the delete icon. Recycled rows hide it again in the
			// else branch.
			if(tempList.get(position).getStatus() == 0){
				ImageView delete = (ImageView) convertView.findViewById(R.id.news);
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						new AlertDialog.Builder(LocateCldjActivity.this).setTitle("提示信息")
						.setMessage("确定要删除吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								pd.setTitle("等待中...");
								pd.setMessage("正在删除数据，请稍等......");
								pd.show();
								MyDeleteTask mTask = new MyDeleteTask() ;
								// The id is read from tempList when the user confirms, using the
								// position captured when the row was bound.
								mTask.execute(new String[]{tempList.get(position).getId()});
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return ; 
							}
						}).show();
					}
				});
			}else{
				ImageView np = (ImageView) convertView.findViewById(R.id.news);
				np.setVisibility(View.GONE);
			}
			return convertView ;
		}

	}
	
	class MyDeleteTask extends AsyncTask<String, Integer, Boolean>{
		
		@Override
		protected Boolean doInBackground(String... params) {
			String url = httpUrlManager.deleteTravel(params[0]);
			HttpUtil.doGet(url);
			return true ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			if(result){
				Toast.makeText(getApplicationContext(), "删除记录成功！！", Toast.LENGTH_SHORT).show();	
			}else{
				Toast.makeText(getApplicationContext(), "删除记录失败，请稍后再试！！", Toast.LENGTH_SHORT).show();
			}
			
			// After a delete, the list is fetched again from the server.
			initData() ; 
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cldj_add:
				Intent  intent =new Intent();
				intent.setClass(LocateCldjActivity.this, LocateCldjAddActivity.class);
				startActivity(intent);
				break;
			case R.id.loadmore:
				currPage += 1;
				loadRecordFilter() ;
			default:
				break;
		}
	}
	
	/**
	 * 加载数据
	 */
	public void loadRecordFilter(){
		setPageVisibility();
		tempList =  new ArrayList<TravelBean>() ;
		int pageTotal = currPage*15;
		int maxRecord = travelList.size();
		if ( maxRecord > pageTotal ) {
			maxRecord = pageTotal ;
			for (int i = 0; i < maxRecord; i++) {
				tempList.add(travelList.get(i));
			}
		}else{
			tempList = travelList ; 
		}
		mlAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置显示更多按钮是否可见
	 * **/
	public void setPageVisibility(){
		int pageTotal = currPage*15;
		int maxRecord = travelList.size();
		if (maxRecord > pageTotal){
			loadMore.setVisibility(View.VISIBLE);
		}else{
			loadMore.setVisibility(View.GONE);
		}
	}


	@Override
	public void showLocate(LocationEntity locationBean) {
		
	}
	
}
