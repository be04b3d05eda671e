/*
 * Shows one task passed in the intent under the key "task", and for status "2" or "5" fetches its
 * completion record from the server to fill in the completion time, state, remark, place and a
 * photo preview. onCreate runs initData, initView and initEvent in that order, because initEvent
 * reads taskBean and writes into the bound views. MyTask downloads the record in the background
 * and parses its JSON on the UI thread in onPostExecute. The photo addresses it finds are kept in
 * picPaths, which onClick later splits to open the full-screen image viewer.
 */
package com.lantemex.server.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.Task;
import com.lantemex.server.picmanager.ViewPagerActivity;
import com.lantemex.server.util.AsyncImageLoader;
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskOKDetailActivity extends AActivitySupport implements View.OnClickListener{

	private AsyncImageLoader asyncImageLoader;
	
	private TextView taskName=null;
	private TextView taskTime=null;
	private TextView taskAddr=null;
	private TextView taskAddTime=null;
	private TextView taskEndTime=null;
	private TextView taskInfo=null;
	private TextView taskRemark=null;
	
	private int taskId=0;
	private Task taskBean=null;
	private TextView taskStatus=null;
	//照片预览
	ImageView imageView=null;
	LinearLayout linearLayout=null;
	/**
	 * Holds image addresses joined by "@@"; it stays empty until a record with a picture arrives,
	 * and the image view gets its click listener only at that point.
	 */
	private String picPaths="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_okdetail);
		asyncImageLoader=new AsyncImageLoader();
		
		initData();
		initView();
		initEvent();
	}
	
	public void initData() {
		// The caller must put a Task under "task"; every field initEvent shows comes from it.
		taskBean=(Task) (getIntent().getSerializableExtra("task"));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_task_okdetail, menu);
		return true;
	}


	
	@Override
	public void initEvent() {
		taskName.setText(taskBean.getTaskName());
		
		taskAddTime.setText("添加时间："+DateUtils.getDateTime(taskBean.getAddTime()));
		taskEndTime.setText("分配时间："+DateUtils.getDateTime(taskBean.getStartTime())+"至"+DateUtils.getDateTime(taskBean.getFinishTime()));
		taskInfo.setText("任务描述："+taskBean.getTaskDetail());
		//读取自动定位信息
						
		if (taskBean.getStatus().equals("2") || taskBean.getStatus().equals("5")) {
			// Only status "2" or "5" gets a completion record fetched; for other statuses the
			// completion fields keep their layout defaults.
			MyTask myTask=new MyTask();
			myTask.execute();
		}
	}

	//设置任务状态
	public void setTaskStatus(Date startTime,Date endTime,Date overTime,String status){
		String taskStatusStr="";
		// Status "2" compares the completion moment with the deadline: e.g. deadline 10:00 and
		// completion 10:05 gives the overdue label, completion at 10:00 gives the on-time label;
		// any other status, here "5", shows the unsubscribed label.
		if (taskBean.getStatus().equals("2")) {
			if (overTime.getTime()>endTime.getTime()) {
				taskStatusStr="超时完成";
			}else {
				taskStatusStr="正常完成";
			}
		}else {
			//退订
			taskStatusStr="任务退订";
		}
		taskStatus.setText("完成状态："+taskStatusStr);
	}
	
	@Override
	public void initView() {
		
		taskName=(TextView) findViewById(R.id.task_name);
		taskTime=(TextView) findViewById(R.id.task_time);
		taskAddr=(TextView) findViewById(R.id.task_addr);
		taskAddTime=(TextView) findViewById(R.id.task_add_time);
		taskEndTime=(TextView) findViewById(R.id.task_end_time);
		taskInfo=(TextView) findViewById(R.id.task_info);
		taskRemark=(TextView) findViewById(R.id.task_remark);
		taskStatus=(TextView) findViewById(R.id.task_status);
		
		linearLayout=(LinearLayout) findViewById(R.id.line_phone);
		imageView=(ImageView) findViewById(R.id.locate_phone);
		
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		
	}
	
	//照片预览
	@Override
	public void onClick(View v) {
		// 启动大图展示窗口，从第一张图片开始展示
		String []pics=picPaths.split("@@");
	    // Every address becomes a page in the viewer, which is told to start at index 0; picType
	    // is passed through as 1.
	    Intent intent = new Intent();
	    ArrayList<String> tempMembers = new ArrayList<String>();
	    // 添加所有图片地址作为滑动放大展示图片源
	    for (int i= 0; i < pics.length; i++) {
	      tempMembers.add(pics[i]);
	    }
	    
	    intent.putStringArrayListExtra("pics", tempMembers);
	    intent.putExtra("currPic", 0);
	    intent.putExtra("picType", 1);
	    intent.setClass(this, ViewPagerActivity.class);
	    startActivity(intent);
		
	}
	
	
	

	class MyTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			String result=null;
			try {
				String logUrl = httpUrlManager
						.getTasksDetail(getWqszApplication().getHttpResult().getPhoneCode(), taskBean.getTaskId());
				result=HttpUtil.doGet(logUrl);
			} catch (Exception e) {
				// On failure result stays null, and onPostExecute then leaves the screen
				// unchanged.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (result!=null) {
				try {
					// The response is an object whose locateInfo field holds an array as text, so
					// that array is parsed again from the string.
					JSONObject jsonObject=new JSONObject(result);
					//打开完成定位信息数组
					JSONArray jsonArray=new JSONArray(jsonObject.getString("locateInfo"));
					for (int i=0;i<jsonArray.length();i++){
						JSONObject obj=jsonArray.getJSONObject(i);
						
						if (obj.getString("finishTime")!=null) {
							// finishTime must match yyyy-MM-dd HH:mm:ss; a parse failure falls to
							// the outer catch and stops the rest of the record from being shown.
							SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							
							setTaskStatus(taskBean.getAddTime(), taskBean.getFinishTime(), dateFormat.parse(obj.getString("finishTime")), taskBean.getStatus());
							//设置完成时间
							taskTime.setText("完成时间："+obj.getString("finishTime"));
						}else {
							setTaskStatus(taskBean.getAddTime(), taskBean.getFinishTime(), new Date(), taskBean.getStatus());
						}
						
						// Wrapped in its own try so a missing remark does not stop the place and
						// photo from being filled.
						try {
							if (obj.getString("remark")!=null) {
								taskRemark.setText("完成备注："+obj.getString("remark"));
							}
						} catch (Exception e) {
						}
						
						if (obj.optString("baiduAddr", null)==null) {
							taskAddr.setText("完成地点："+obj.getString("finishLocate"));
						}else{
							taskAddr.setText("完成地点："+obj.getString("baiduAddr"));
						}
						// Besides being non-null, picAddr must not be empty or the literal text
						// "null"; only then are the preview row, picture count and first picture
						// shown.
						if ((obj.getString("picAddr") != null)
								&& (!obj.getString("picAddr").equals("null")) && (!obj.getString("picAddr").equals(""))) {
							linearLayout.setVisibility(View.VISIBLE);
							picPaths = obj.getString("picAddr");
							String[] pics = obj.getString("picAddr").split("@@");
							((TextView) findViewById(R.id.pic_count)).setText(pics.length+"");
							// A non-null return is set on the view at once below; otherwise the
							// callback sets the image later, using the no404 drawable when loading
							// yields nothing.
							Drawable cachedImage = asyncImageLoader.loadDrawable(pics[0],
									new AsyncImageLoader.ImageCallback() {
								
										@Override
										public void imageLoaded(Drawable imageDrawable,
												String imageUrl) {
											if (imageDrawable != null) {
												imageView.setImageDrawable(imageDrawable);
											} else {
												// 找不到图片使用空图片
												imageView.setImageResource(R.drawable.no404);
											}

										}

									});
							// 进行图片读取
							if (cachedImage != null)
								imageView.setImageDrawable(cachedImage);
							// 添加图片弹出窗口事件
							imageView.setOnClickListener(TaskOKDetailActivity.this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

}
