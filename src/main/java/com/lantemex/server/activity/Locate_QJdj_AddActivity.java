/*
 * A form to register leave, with a start date, an end date and a reason. Both date fields default
 * to today and tomorrow, and tapping either one opens a date picker that writes back in the same
 * pattern that checkText parses. On submit, checkText must pass; then a progress dialog shows and
 * MyTask sends the request through addOffWork. A success shows a toast and closes the screen, and
 * a failure shows a toast and leaves the form open.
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

//请假登记
public class Locate_QJdj_AddActivity extends AActivitySupport implements View.OnClickListener{
    /**
     * checkText parses both fields with this pattern, so the defaults and the picker output have
     * to follow it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Tells the picker which field to fill: 1 for start, 0 for end. Because it is static, every
     * instance of this activity shares its value.
     */
    private static int ISTART = 0;
    private Button addRecord = null;
    private static final int DATE_DIALOG = 0;
    private static final int TIME_DIALOG = 1;
    EditText qjstime = null;
    EditText qjetime = null;
    EditText reason = null;


    SharePreferenceUtil spu = null;
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate__qjdj__add);
        spu = new SharePreferenceUtil(getApplicationContext());
        // Created once here and reused for each submit; MyTask.onPostExecute dismisses it.
        pd= new ProgressDialog(this);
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
        qjstime.setOnClickListener(this);
        qjetime.setOnClickListener(this);

    }

    @Override
    public void initView() {
        // The end field defaults to one day after the start, so a fresh form already passes the
        // check that the start is not after the end.
        Date tomorrow = DateUtils.addReduceDay(new Date(), 1);
        qjstime= ((EditText)findViewById(R.id.qjdj_stime));
        qjetime= ((EditText)findViewById(R.id.qjdj_etime));
        reason= ((EditText)findViewById(R.id.qjdj_reason));

        addRecord = (Button) findViewById(R.id.addRecord);
        qjstime.setText(sdf.format(new Date()));
       qjetime.setText(sdf.format(tomorrow));


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The calendar icon and the text field share a case, so either one opens the same
            // picker for the start field.
            case R.id.calendar_start://日历点击事件
            case R.id.qjdj_stime:
                ISTART =1;
                showDialog(DATE_DIALOG);
                break;
            case R.id.calendar_end://日历点击事件
            case R.id.qjdj_etime:
                // ISTART is set after showDialog here, which still works, because the listener
                // reads it only when the user picks a date.
                showDialog(DATE_DIALOG);
                ISTART =0;
                break;
            // Every click not handled above (the submit button) ends up here and tries to submit.
            default:
                if(checkText())
                {
                    pd.setTitle("等待中...");
                    pd.setMessage("正在添加记录，请稍等......");
                    pd.show();
                    new MyTask().execute();
                }
                break;
        }
    }

    public boolean checkText(){
        String tipInfo = "";
        boolean isOk = true;

        // Only the first empty field is named in the toast; an empty or unparsable end field is
        // caught by the parse below, which sets isOk to false with no toast.
        if(TextUtils.isEmpty(qjstime.getText())){
            isOk =false;
            tipInfo = "请假时间";
        }else if(TextUtils.isEmpty(reason.getText())) {
            isOk =false;
            tipInfo = "请假原因";
        }

        // The checks go on after an empty-field toast, so the date-order check can show a second
        // toast; isOk stays false either way.
        if(!isOk)
        {
            Toast.makeText(this,tipInfo+"不能为空!!",Toast.LENGTH_SHORT).show();

        }

        try{
            java.util.Date stime = sdf.parse(qjstime.getText().toString());
            java.util.Date etime = sdf.parse(qjetime.getText().toString());

            // Equal dates pass, since after() is false for the same day; any parse failure goes to
            // the catch and makes the result false.
            if(stime.after(etime)){
                Toast.makeText(this,"开始时间不能大于结束时间!!",Toast.LENGTH_SHORT).show();
                isOk=false;
            }


        }catch(Exception e){
            isOk =false;
        }
        return isOk;
    }



    @Override
    public void showLocate(LocationEntity locationBean) {

    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                Calendar c = Calendar.getInstance();
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

                        // ISTART is read when a date is set, so the one kept dialog writes into
                        // whichever field was tapped last; the picker's month is zero-based, hence
                        // month + 1.
                        if (ISTART == 1) {
                            qjstime.setText(year + "年" + StringUtil.fillDate(month + 1) + "月" + StringUtil.fillDate(dayOfMonth)+"日");
                        } else {
                            qjetime.setText(year + "年" + StringUtil.fillDate(month + 1) + "月" + StringUtil.fillDate(dayOfMonth)+"日");
                        }

                    }
                }, c.get(c.YEAR), c.get(c.MONTH), c.get(c.DAY_OF_MONTH));
                break;
            case TIME_DIALOG:
                c = Calendar.getInstance();
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (ISTART == 1) {
                            qjstime.setText(StringUtil.fillDate(hourOfDay) + ":" + StringUtil.fillDate(minute) + ":" + StringUtil.fillDate(minute));
                        } else {
                            qjetime.setText(StringUtil.fillDate(hourOfDay) + ":" + StringUtil.fillDate(minute) + ":" + StringUtil.fillDate(minute));
                        }
                    }
                }, c.get(c.HOUR_OF_DAY),c.get(c.MINUTE), false);
                break;
        }
        return dialog;
    }
    class MyTask extends AsyncTask<String, Integer, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {

            // Start and end are sent as one string joined by 至, in the same text shown in the
            // fields, together with the value from getImsi() and the reason text.
            String url = httpUrlManager.addOffWork(getWqszApplication().getHttpResult().getImsi(),qjstime.getText().toString()+"至"+qjetime.getText().toString(),reason.getText().toString());

            String result = HttpUtil.doGet(url);
            // Any non-null response counts as success; its content is not examined.
            if(result!=null)
            {
                return  true;
            }else{
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();
            // A failed request keeps the screen open so the user can submit again.
            if(!result)
            {
                Toast.makeText(getApplicationContext(),"添加记录失败，请稍后再试！！",Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(),"添加记录成功！！",Toast.LENGTH_SHORT).show();
            // Closes this screen and goes back to the list.
            finish();
        super.onPostExecute(result);
        }
    }
}
