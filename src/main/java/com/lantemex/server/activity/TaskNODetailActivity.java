/*
 * Shows a task that has not been accepted yet, lets the user attach pictures in a grid, and
 * reports to the server that the task is either completed or declined. The pictures come from the
 * camera or from TaskNO_DirImageActivity. members holds the picture paths and is shown in the
 * grid. Completing a task runs UpPicsTask, which uploads each picture and collects the server's
 * replies in upPics. It then calls locate(), and a usable location in showLocate starts
 * UpLocateTask, which posts taskStatus, the location, the joined replies and the remark.
 * taskStatus is shared state: 2 for complete, 5 for decline.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.Task;
import com.lantemex.server.picmanager.MemberAdapter;
import com.lantemex.server.picmanager.ViewPagerActivity;
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.FileUtils;
import com.lantemex.server.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import org.springframework.util.support.Base64;

/**
 * 未接任务详细类
 */
public class TaskNODetailActivity extends AActivitySupport implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView taskName = null;
	private TextView taskTime = null;
	private TextView taskDetail = null;
	private TextView vTaskStatus = null;
	private TextView taskFinishTime = null;
	private Task taskBean = null;
	private ProgressDialog pd = null;
	// 上报的任务状态
	private int taskStatus=2;
	// 任务备注信息
	private EditText taskRemark = null;
	/**
	 * Picture paths followed by the two sentinel entries "add" and "del", which must stay last.
	 * Inserts go at size() - 2 and picture loops stop there, so pictures p1 and p2 give [p1, p2,
	 * add, del].
	 */
	private ArrayList<String> members = new ArrayList<String>();
	/**
	 * One server reply per uploaded picture, in upload order. UpLocateTask joins them into
	 * picData, and both failure paths reset the list.
	 */
	private ArrayList<String> upPics = new ArrayList<String>();
	private MemberAdapter memberAdapter;
	private static  String picPath="";
	SelectPicPopupWindow menuWindow; // 弹出框
	private GridView mGrid=null;
	private int selPicType=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_nodetail);
		pd = new ProgressDialog(this);
		// initData must run first because initEvent reads taskBean. initView must run before
		// initEvent because initEvent writes into the views that initView looks up.
		initData();
		initView();
		initEvent();
	}

	/**
	 * 初始化加载数据
	 */
	public void initData() {
		// Comes from the Serializable "task" extra, and initEvent needs it to be non-null.
		taskBean = (Task) this.getIntent().getSerializableExtra("task");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_task_okdetail, menu);
		return true;
	}

	@Override
	protected void onResume() {

		// Drops picture paths whose file no longer exists, such as files deleted in the picker,
		// and keeps both sentinels. Removing through the iterator lets the list shrink during the
		// loop.
		for (Iterator<String> it = members.iterator(); it.hasNext();) {
			String picFile = it.next();
			if (!picFile.equals("add") && !picFile.equals("del")) {
				File file = new File(picFile);
				if (!file.isFile()) {
					it.remove();
				}
				file = null;
			}

		}
		memberAdapter = new MemberAdapter(getApplicationContext(), members,mGrid);
		mGrid.setAdapter(memberAdapter);
		super.onResume();
	}

	@Override
	public void initEvent() {
		taskName.setText(taskBean.getTaskName());
		taskTime.setText("添加时间：" + DateUtils.getDateTime(taskBean.getAddTime()));
		taskFinishTime.setText("分配时间：" + DateUtils.getDateTime(taskBean.getStartTime())
				+ "至" + DateUtils.getDateTime(taskBean.getFinishTime()));
		taskDetail.setText("详细描述：" + taskBean.getTaskDetail());
		// Compares only the deadline with the current clock: a finish time still in the future
		// shows 未完成, otherwise 超时未完成.
		String status = taskBean.getFinishTime().getTime() > System
				.currentTimeMillis() ? "未完成" : "超时未完成";
		vTaskStatus.setText("当前状态：" + status);
		// Set once here. Later initView calls only replace the adapter on the same grid view, so
		// the listener stays attached.
		mGrid.setOnItemClickListener(this);
	}

	@Override
	public void initView() {
		taskName = (TextView) findViewById(R.id.task_name);
		taskTime = (TextView) findViewById(R.id.task_time);
		taskDetail = (TextView) findViewById(R.id.task_detail);
		vTaskStatus = (TextView) findViewById(R.id.task_status);
		vTaskStatus.setTextColor(ColorStateList.valueOf(Color.BLUE));
		taskFinishTime = (TextView) findViewById(R.id.task_finish_time);
		taskRemark = (EditText) findViewById(R.id.task_remark);
		// Callers that reset members to an empty list call initView, so the grid always ends with
		// these two sentinels.
		members.add("add");
		members.add("del");
		mGrid = (GridView) findViewById(R.id.members);
		memberAdapter = new MemberAdapter(getApplicationContext(), members,mGrid);
		mGrid.setAdapter(memberAdapter);
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		// The location text is rejected when it is null, the literal "null", empty, or contains
		// "xml" or "html". A rejection closes the progress dialog and asks the user to retry;
		// otherwise UpLocateTask posts the report.
		if (locationBean.getLocateInfo() == null
				|| locationBean.getLocateInfo().equals("null")
				|| locationBean.getLocateInfo().equals("")
				|| locationBean.getLocateInfo().contains("xml")
				|| locationBean.getLocateInfo().contains("html")) {
			pd.dismiss();
			Toast.makeText(getApplicationContext(), "请求定位失败,请重新再试!!",
					Toast.LENGTH_SHORT).show();
		} else {
			UpLocateTask upLocateTask = new UpLocateTask(locationBean);
			upLocateTask.execute();

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.task_phone:
			Intent bintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(bintent, 1);
			break;

		// 不接任务
		case R.id.notask:
			// Declining needs a non-empty remark, which UpLocateTask sends as remark together with
			// taskStatus 5.
			if (!taskRemark.getText().toString().equals("")) {
				taskStatus=5;
				pd.setTitle("等待中...");
				pd.setMessage("正在退订任务，请稍等......");
				pd.show();
				locate();
				try {
					Runtime.getRuntime().exec("input keyevent 4");
				} catch (Exception e) {

				}
			} else {
				Toast.makeText(getApplicationContext(), "退订任务，必须填写备注信息（退订原因）！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.oktaks: // 完成任务
			taskStatus=2;
			pd.setTitle("等待中...");
			pd.setMessage("正在上报位置信息，请稍等......");
			pd.show();
			// With upPics empty, the grid pictures are uploaded first and UpPicsTask calls
			// locate() itself on success. When upPics already holds replies, the upload is skipped
			// and only locating starts.
			if(upPics.size()<=0){
				UpPicsTask uppicTask = new UpPicsTask();
				uppicTask.execute();
			}else{
				locate();
			}
			break;

		default:
			break;
		}
	}

	/****
	 * 上传定位任务返回信息
	 */
	class UpLocateTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * The location handed to showLocate, which doInBackground sends as longitude, latitude and
		 * baiduAddr.
		 */
		private LocationEntity locationEntity = null;

		public UpLocateTask(LocationEntity locationEntity) {
			this.locationEntity = locationEntity;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = false;
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("imsi", getWqszApplication().getHttpResult().getImsi());
			paraMap.put("picAddr", "");
			paraMap.put("picInfo", "");
			paraMap.put("taskId", taskBean.getTaskId());
			String pics = "";
			// Joins upPics with "@@" and cuts the trailing separator, so ["a", "b"] gives "a@@b@@"
			// and then "a@@b". An empty upPics leaves picData empty.
			for (int i = 0; i < upPics.size(); i++) {
				pics += upPics.get(i) + "@@";
			}
			if (!pics.equals("")) {
				pics = pics.substring(0, pics.length() - 2);
			}

			paraMap.put("picData", pics);
			paraMap.put("longitude", locationEntity.getLongitude() + "");
			paraMap.put("latitude", locationEntity.getLatitude() + "");
			paraMap.put("baiduAddr", locationEntity.getLocateInfo());
			paraMap.put("taskStatus", taskStatus+"");
			paraMap.put("locateType", "6");
			paraMap.put("isPicsAddr", "1");
			paraMap.put("remark", taskRemark.getText().toString());

			String url = httpUrlManager.getCompleteTaskUrl();
			String doReturnXml = HttpUtil.doPost(url, paraMap);
			try {
				// Success means the reply parses as JSON with a taskStatus of at least 1. Non-JSON
				// text, a missing key or any other exception leaves result false.
				JSONObject jo = new JSONObject(doReturnXml);
				if (jo.getInt("taskStatus") >= 1) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			if (!result) {
				// 完成任务，位置 信息上报失败。
				Toast.makeText(getApplicationContext(), "完成任务失败，请稍后再操作！！",
						Toast.LENGTH_SHORT).show();
				
				// Each grid picture still on disk gets an "err" prefix on its name, so
				// /sdcard/wqsz/img/a.jpg becomes /sdcard/wqsz/img/erra.jpg. After that the picker
				// lists it only when selType is 1.
				for (Iterator<String> it = members.iterator(); it.hasNext();) {
					String picFile = it.next();
					if (!picFile.equals("add") && !picFile.equals("del")) {
						File file = new File(picFile);
						if (file.isFile()) {
							String newFile=picFile.substring(0,picFile.lastIndexOf("/"))+"/err"+picFile.substring(picFile.lastIndexOf("/")+1);
							try {
								FileUtils.renameFile(picFile, newFile);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}

				}
				// Both lists are reset and initView re-adds the sentinels and rebinds the grid, so
				// a retry starts with an empty grid and a fresh upload.
				upPics=new ArrayList<String>();
				members = new ArrayList<String>();
				initView();
			} else {
				// 完成任务，成功并刷新父窗体数据。
				Toast.makeText(TaskNODetailActivity.this, "完成任务成功",
						Toast.LENGTH_LONG).show();
				try {
					TaskNODetailActivity.this.finish();
				} catch (Exception e) {

				}
			}
			super.onPostExecute(result);
		}

	}

	/****
	 * 不接任务.
	 */
	class NoDoTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Both paths return true, so onPostExecute always closes the screen, even when
			// building or sending the request throws.
			Boolean status = true;
			try {
				String logUrl = httpUrlManager.getNoDoTaskUrl(
						getWqszApplication().getHttpResult().getImsi(),
						taskBean.getTaskId(),
						((EditText) findViewById(R.id.task_remark)).getText()
								.toString());
				HttpUtil.doGet(logUrl);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			finish();
			super.onPostExecute(result);
		}
	}

	
	
	
	/****
	 * 上传图片文件
	 */
	class UpPicsTask extends AsyncTask<String, Integer, Boolean> {
		private LocationEntity locationEntity = null;
		private String _picFileName = "";
		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = true;
			// Copies only the pictures and skips the two trailing sentinels, so [p1, add, del]
			// makes one upload.
			ArrayList<String> tempMembers = new ArrayList<String>();
			for (int i = 0; i < members.size() - 2; i++) {
				tempMembers.add(members.get(i));
			}
			for (int i = 0; i < tempMembers.size(); i++) {
				HashMap<String, String> paraMap = new HashMap<String, String>();// 参数
				paraMap.put("imsi", getWqszApplication().getHttpResult().getImsi());// 用户ID
				// A file that cannot be read gives null, and the request is then posted with imsi
				// only and no picData.
				byte[] photoBytes = getPicData(tempMembers.get(i));
				if (photoBytes != null) {
					paraMap.put("picData", Base64.encodeBytes(photoBytes));
				}
				String url = httpUrlManager.getUploadPicDataUrl();
				String doReturnXml = HttpUtil.doPost(url, paraMap);
				// Stops at the first null reply, even though earlier replies are already in
				// upPics. onPostExecute then clears them on the failure path.
				if (doReturnXml == null) {
					result = false;
					break;
				} else {
					upPics.add(doReturnXml);
				}
			}
			return result;
		}
		
		/**
		 * Reads the whole file into memory through a 1024-byte buffer. Any exception, such as a
		 * missing file, returns null.
		 */
		public byte[] getPicData(String fileName){
			try {   
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				FileInputStream fis = new FileInputStream(new File(fileName));
				byte[] tempbytes = new byte[1024];
				int len;
				while ((len = fis.read(tempbytes)) != -1) {
					baos.write(tempbytes, 0, len);
				}
				fis.close();
				return baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();        
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Same failure handling as UpLocateTask: close the dialog, rename the pictures with
			// the "err" prefix, reset both lists and rebuild the grid.
			if (!result) {
				pd.dismiss();
				// 完成任务，图片上传失败。
				Toast.makeText(getApplicationContext(), "完成任务失败，请稍后再操作！！",
						Toast.LENGTH_SHORT).show();
				
				for (Iterator<String> it = members.iterator(); it.hasNext();) {
					String picFile = it.next();
					if (!picFile.equals("add") && !picFile.equals("del")) {
						File file = new File(picFile);
						if (file.isFile()) {
							String newFile=picFile.substring(0,picFile.lastIndexOf("/"))+"/err"+picFile.substring(picFile.lastIndexOf("/")+1);
							try {
								FileUtils.renameFile(picFile, newFile);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}

				}
				upPics=new ArrayList<String>();
				members = new ArrayList<String>();
				initView();
			} else {
				// 图片上传成功，开始定位并上报. The new list gets "add" and "del" back from initView.
				members = new ArrayList<String>();
				initView();
				// upPics is filled now, so the location report that follows carries the upload
				// replies.
				locate();
			}
		}

	}

	// 当GridView中的Item被单击时调用。
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes members directly. Pictures come before the two sentinels, so a
		// picture's position is also its index in the list without them.
		if (members.get(position).equals("add")) {
			memberAdapter.setRemoveMember(false);
			menuWindow = new SelectPicPopupWindow(TaskNODetailActivity.this,itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.tasknodetail),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			refreshMember();
		} else if (members.get(position).equals("del")) {
			// Toggles remove mode. In remove mode, tapping a picture takes it off the grid only
			// and leaves the file on disk.
			memberAdapter.setRemoveMember(!memberAdapter.isRemoveMember());
			refreshMember();
		} else {
			if (!memberAdapter.isRemoveMember()) {
				Intent intent = new Intent();
				ArrayList<String> tempMembers = new ArrayList<String>();
				// ViewPagerActivity gets the pictures without the sentinels, and currPic uses the
				// same position, which is valid because pictures come first.
				for (int i = 0; i < members.size() - 2; i++) {
					tempMembers.add(members.get(i));
				}
				intent.putStringArrayListExtra("pics", tempMembers);
				intent.putExtra("currPic", position);
				intent.putExtra("picType", 0);
				intent.setClass(this, ViewPagerActivity.class);
				startActivity(intent);
			} else {
				members.remove(position);
				refreshMember();
			}
		}
	}

	//刷新图片列表
	public void refreshMember() {
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isHavePic=false;
		// 100 is the picker request. The picker returns paths joined with
		// ';'. Paths already in the grid are skipped.
		if (requestCode==100 && resultCode==RESULT_OK && data != null ){
			String selpics=data.getExtras().getString("result");
			String[] paths=selpics.split(";");
			for(int i=0;i<paths.length;i++){
				isHavePic=false;
				for(int m=0;m<members.size();m++){
					if(members.get(m).equals(paths[i])){
						isHavePic=true;
						break;
					}
				}
				if(!isHavePic){
					// Inserts before the sentinels. Picking "a;b" while a is already shown adds
					// only b.
					members.add(members.size() - 2, paths[i]);
				}
			}
			
			refreshMember();
		}else if (resultCode == RESULT_OK && data != null) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.i("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			// File name follows yyyyMMdd_HHmmss.jpg. HH is a 24-hour field.
			String name = new DateFormat().format("yyyyMMdd_HHmmss",
					Calendar.getInstance(Locale.CHINA)) + ".jpg";

			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			FileOutputStream fos = null;
			File f = new File("/sdcard/wqsz/img/");
			// The result of mkdirs is not checked. If the file cannot be opened, the method
			// returns before the path is added.
			f.mkdirs();
			String _picFileName = "/sdcard/wqsz/img/" + name;
			try {
				fos = new FileOutputStream(_picFileName);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The saved picture goes in just before the two sentinels.
			members.add(members.size() - 2, _picFileName);
			refreshMember();

		}

	}

	/**
	 * The camera button uses request code 1 and lands in the capture branch of onActivityResult.
	 * Both pick buttons use code 100 and pass the picture directory as "dir".
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		Intent bintent = null;

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				bintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(bintent, 1);
				refreshMember();
				break;
			case R.id.btn_pick_photo:
				bintent = new Intent(TaskNODetailActivity.this,
						TaskNO_DirImageActivity.class);
				bintent.putExtra("dir", "/sdcard/wqsz/img/");
				TaskNODetailActivity.this.startActivityForResult(bintent, 100);
				// The picker reads selType with a default of 0, so this choice lists files whose
				// names do not start with "err".
				bintent.putExtra("selType", 0);
				refreshMember();
				break;
			case R.id.btn_error_pick_photo:
				bintent = new Intent(TaskNODetailActivity.this,
						TaskNO_DirImageActivity.class);
				bintent.putExtra("dir", "/sdcard/wqsz/img/");
				// selType 1 lists only the "err"-prefixed files, which are the pictures renamed
				// after a failed report.
				bintent.putExtra("selType", 1);
				TaskNODetailActivity.this.startActivityForResult(bintent, 100);
				refreshMember();
				break;
			default:
				break;
			}
		}

	};

}
