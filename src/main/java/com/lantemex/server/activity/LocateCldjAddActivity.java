/*
 * Screen for adding a travel record: a title, start date, end date and remark, with the start box
 * pre-filled with today and the end box filled from DateUtils.addReduceDay. Pressing the add
 * button runs checkText, and only if it passes does it show the progress dialog and start MyTask,
 * which sends the fields in one GET request off the UI thread. onPostExecute dismisses the
 * progress dialog and either reports failure or reports success and closes the screen. The static
 * ISTART flag is shared by onClick and the picker callbacks in onCreateDialog, and decides which
 * box a picked value goes to.
 */
package com.lantemex.server.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;
import com.lantemex.server.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocateCldjAddActivity extends AActivitySupport implements View.OnClickListener {

	/**
	 * 日期类型
	 */
	private final static int DATE_DIALOG = 0;

	/**
	 * 时间类型
	 */
	private final static int TIME_DIALOG = 1;

	/**
	 * The pre-filled dates and checkText both use this one pattern, and the date picker callback
	 * writes text in the same year年month月day日 shape, so text in either box must match it or
	 * parsing in checkText fails.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * 1 sends the next picked date or time to the start box and any other value to the end box;
	 * because it is static, the value is kept across instances of this screen.
	 */
	private static int ISTART = 0;
	private Button addRecord = null;
	EditText cldjTitle = null, sjapstime = null, sjapetime = null, cldjRemark = null;
	SharePreferenceUtil spu = null;
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_cldj_add);
		spu = new SharePreferenceUtil(getApplicationContext());
		pd = new ProgressDialog(this);
		initView();
		initEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_locate_xxsbmain, menu);
		return true;
	}

	@Override
	public void initEvent() {
		addRecord.setOnClickListener(this);
	}

	@Override
	public void initView() {
		Date date = new Date();
		Date afterDay = DateUtils.addReduceDay(date, 1);
		// 设置界面中的控件信息
		cldjTitle = (EditText) findViewById(R.id.cldj_title);
		sjapstime = (EditText) findViewById(R.id.sjap_stime);
		sjapetime = (EditText) findViewById(R.id.sjap_etime);
		cldjRemark = (EditText) findViewById(R.id.cldj_remark);
		addRecord = (Button) findViewById(R.id.addRecord);
		sjapstime.setText(sdf.format(new Date()));
		sjapetime.setText(sdf.format(afterDay));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_start:
			ISTART = 1;
			showDialog(DATE_DIALOG);
			break;
		// The flag is read only when the user confirms a date, so setting it after showDialog
		// still takes effect and routes the result to the end box.
		case R.id.calendar_end:
			showDialog(DATE_DIALOG);
			ISTART = 0;
			break;
		// Any other view id, such as the add button, is validated first; the progress dialog is
		// shown before the task starts so it covers the whole request.
		default:// 针对按钮添加单击事件
			if (checkText()) {
				pd.setTitle("等待中...");
				pd.setMessage("正在添加记录，请稍等......");
				pd.show();
				new MyTask().execute();
			}
			break;
		}
	}

	/**
	 * Returns true only if the title is non-empty and the start date is not after the end date;
	 * both checks run, so both toasts can appear. Equal dates pass because Date.after is strict:
	 * for a start and end on the same day, after gives false and isOk stays true. Text that does
	 * not parse with sdf lands in the catch and returns false with no toast.
	 */
	public boolean checkText() {
		boolean isOk = true;
		try {
			if (TextUtils.isEmpty(cldjTitle.getText())) {
				isOk = false;
				Toast.makeText(this, "差旅标题不能为空!!", Toast.LENGTH_SHORT).show();
			}
			Date sDate = sdf.parse(sjapstime.getText().toString());
			Date eDate = sdf.parse(sjapetime.getText().toString());
			if (sDate.after(eDate)) {
				isOk = false;
				Toast.makeText(this, "开始时间不能大于结束时间!!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

	@Override
	public void showLocate(LocationEntity locateEntity) {
	}

	// 根据DATE_DIALOG和TIME_DIALOG创建日期或时间选择对话框，结果写入开始或结束时间输入框。
	@Override
	protected Dialog onCreateDialog(int id) {
		// 主要分为两个case，一个是DatePickerDialog日期类型的Dialog，一个是TimePickerDialog时间类型的。
		Dialog dialog = null;
		Calendar c = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				// 选定日期后回填到开始或结束时间
				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					if (ISTART == 1) {
						sjapstime.setText(new StringBuilder().append(year).append("年").append(StringUtil.fillDate(month + 1)).append("月").append(StringUtil.fillDate(dayOfMonth)).append("日"));
					} else {
						sjapetime.setText(new StringBuilder().append(year).append("年").append(StringUtil.fillDate(month + 1)).append("月").append(StringUtil.fillDate(dayOfMonth)).append("日"));
					}
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					if (ISTART == 1) {
						sjapstime.setText(new StringBuilder().append(StringUtil.fillDate(hourOfDay)).append(":").append(StringUtil.fillDate(minute)).append(":").append(StringUtil.fillDate(minute)));
					} else {
						sjapetime.setText(new StringBuilder().append(StringUtil.fillDate(hourOfDay)).append(":").append(StringUtil.fillDate(minute)).append(":").append(StringUtil.fillDate(minute)));
					}
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			break;
		}
		return dialog;
	}

	class MyTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// The start and end texts are joined with 至 into a single time-slot parameter, and the
			// widgets are read here on the worker thread.
			String url = httpUrlManager.addTravel(getWqszApplication().getHttpResult().getImsi(), cldjTitle.getText().toString(), sjapstime.getText().toString() + "至" + sjapetime.getText().toString(), cldjRemark.getText().toString());
			String json = HttpUtil.doGet(url);
			// Any non-null reply counts as success; its content is not checked.
			if (json != null) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before either branch, so the progress dialog never stays up after the task
			// ends.
			pd.dismiss();
			// On failure the screen stays open so the user can try again.
			if (!result) {
				Toast.makeText(getApplicationContext(), "添加记录失败，请稍后再试！！", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "添加记录成功！！", Toast.LENGTH_SHORT).show();
			// Closes this screen and goes back to the list.
			finish();
			super.onPostExecute(result);
		}
	}
}
