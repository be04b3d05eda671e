/*
 * Lists reported locations for a start-to-end date range and pages through them locally.
 * searchByDate checks the two date fields, shows a progress dialog and starts MyTask, which
 * fetches every record in the range in one request. MyTask.onPostExecute stores the records in
 * locateList and calls loadRecordFilter, which copies the first currPage * 15 of them into
 * tempList, the list that MyListAdapter draws. The load-more row only raises currPage and slices
 * locateList again, with no new request. The search runs again on every onResume, and tapping a
 * row opens TempPoiActivity with the full fetched list and the tapped index.
 */
package com.lantemex.server.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.StringUtil;
import com.lantemex.server.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//位置上报
public class LocateXXSBActivity extends AActivitySupport implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DATE_DIALOG = 0;
    private static final int TIME_DIALOG = 1;
    private EditText searchEdit;    //时间搜索
    private EditText searchEndEdit;    //时间搜索
    /**
     * Rows the adapter shows: either the leading part of locateList or locateList itself, when
     * every record fits on the loaded pages.
     */
    private List<LocationEntity> tempList = new ArrayList<LocationEntity>();
    /**
     * Every record from the last search; each fetch replaces it as a whole and nothing is ever
     * appended to it.
     */
    private ArrayList<LocationEntity> locateList = new ArrayList<LocationEntity>();

    private ListView trackView = null;
    private MyListAdapter mlAdapter = null;
    private ProgressDialog pd = null;
    private LinearLayout loadMore = null;

    /**
     * Page count for local paging only; the query does not send it. A new date search sets it
     * back to 1.
     */
    private int currPage = 1;      //当前加载页面记录
    /**
     * Tells the date picker which field to fill: 0 for the start field, 1 for the end field; it is
     * set just before the dialog is shown.
     */
    private int currDateSel = 0;          //搜索日期选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_xxsb);
        initView();
        initEvent();
    }

    @Override
    public void initEvent() {
        trackView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //ListView的监听事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position also indexes locateList, because tempList is always its leading
                // part, so row n is record n in both lists.
                Intent toChatIntent = new Intent(LocateXXSBActivity.this, TempPoiActivity.class);
                toChatIntent.putExtra("locations", locateList);
                toChatIntent.putExtra("currIndex", position);
                startActivity(toChatIntent);

            }
        });

        // Both fields get the same first ten characters of DateUtils.getIntegralDateTime(), so the
        // first search has equal start and end, which searchByDate accepts; initEvent runs in
        // onCreate, before onResume starts that search.
        searchEdit.setText(DateUtils.getIntegralDateTime().substring(0, 10));
        searchEndEdit.setText(DateUtils.getIntegralDateTime().substring(0, 10));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs the query each time this screen comes back, which also resets paging to the first
        // page.
        searchByDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_clear_text://日历点击事件
                currDateSel = 0;
                showDialog(DATE_DIALOG);
                break;
            case R.id.ib_clear_end_text:
                currDateSel = 1;
                showDialog(DATE_DIALOG);
                break;
            case R.id.search_times://确定事件
                searchByDate();
                break;
            case R.id.xx_set:
                Intent toChatIntent = new Intent(this, Locate_XXSB_XXSZActivity.class);
                startActivity(toChatIntent);
                break;
            case R.id.loadmore:
                // Shows 15 more rows from the list already fetched.
                currPage++;
                loadRecordFilter();
                break;
            default:
                break;
        }
    }


    /**
     * Strips the dashes so "2024-03-05" parses as "20240305". If either field fails to parse, no
     * query runs and a toast says so.
     */
    public void searchByDate() {
        boolean isOK = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            long sDate = sdf.parse(searchEdit.getText().toString().replace("-", "")).getTime();
            long eDate = sdf.parse(searchEndEdit.getText().toString().replace("-", "")).getTime();

            // Equal dates pass, so a single day can be searched; a start after the end only shows
            // a toast and runs no query.
            if (eDate >= sDate) {
                isOK = true;
            } else {
                Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "日期格式不正确!!", Toast.LENGTH_SHORT).show();
        }


        if (isOK) {
            // A new result set always starts at the first page.
            currPage = 1;

            // A new dialog is made for each search and kept in pd, so that MyTask.onPostExecute
            // can dismiss it.
            pd = new ProgressDialog(this);
            pd.setTitle("等待中...");
            pd.setMessage("正在下载数据，请稍等......");
            pd.show();
            new MyTask().execute();

        }
    }

    @Override
    public void initView() {
        trackView = (ListView) findViewById(R.id.locate_xxsb_list);
        mlAdapter = new MyListAdapter();
        trackView.setAdapter(mlAdapter);

        searchEdit = (EditText) findViewById(R.id.et_search_keyword);
        searchEndEdit = (EditText) findViewById(R.id.et_search_end_keyword);
        loadMore = (LinearLayout) findViewById(R.id.loadmore);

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
                // showDialog keeps the dialog for each id, so this listener is reused; it reads
                // currDateSel only when a date is set, which lets one dialog fill either field,
                // and its first date is the one from when it was created.
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

                        if (currDateSel == 0) {
                            // The picker's month is zero-based, hence month + 1; searchByDate
                            // strips the dashes written here before it parses the text.
                            searchEdit.setText(year + "-" + StringUtil.fillDate(month + 1) + "-" + StringUtil.fillDate(dayOfMonth));
                        } else {
                            searchEndEdit.setText(year + "-" + StringUtil.fillDate(month + 1) + "-" + StringUtil.fillDate(dayOfMonth));
                        }

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            case TIME_DIALOG:
                c = Calendar.getInstance();
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        searchEdit.setText(StringUtil.fillDate(hourOfDay) + ":" + StringUtil.fillDate(minute) + ":" + StringUtil.fillDate(minute));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                break;
        }
        return dialog;
    }


    public class MyListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return tempList.size();
        }

        @Override
        public LocationEntity getItem(int position) {
            return tempList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps its old contents, so every field below is set on each call to
            // keep another row's data from showing.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.track_item, null);
            }
            TextView nick = ((TextView) convertView
                    .findViewById(R.id.contact_list_item_name));
            nick.setText(tempList.get(position).getLocateTime());

            convertView
                    .findViewById(R.id.cpntact_list_item_state).setVisibility(View.GONE);

            TextView jwStr = ((TextView) convertView
                    .findViewById(R.id.cpntact_list_item_jw));

            jwStr.setText("经纬度：" + tempList.get(position).getLongitude() + "," + tempList.get(position).getLatitude());

            TextView detail = ((TextView) convertView
                    .findViewById(R.id.cpntact_list_item_detail));

            detail.setText("地　址：" + tempList.get(position).getLocateInfo());

            return convertView;
        }

    }


    /**
     * Fetches the whole date range in one request with the dash-free dates; paging happens locally
     * in loadRecordFilter.
     */
    class MyTask extends AsyncTask<String, Integer, Boolean> {
        private ArrayList<LocationEntity> found = null;

        @Override
        protected Boolean doInBackground(String... params) {

            // Both dates are sent without dashes, the same form that searchByDate checked; the
            // phone code comes from the application's stored HTTP result.
            String url = httpUrlManager.getTrackUrl(getWqszApplication().getHttpResult().getPhoneCode(), "3", searchEdit.getText().toString().replace("-", ""), searchEndEdit.getText().toString().replace("-", ""));
            String result = HttpUtil.doGet(url);
            // Kept in the task and put in locateList on the UI thread.
            found = LocationEntity.parseJsonArray(result);

            // A null parse result becomes an empty list, so onPostExecute never reads a null
            // locateList.
            if (found != null) {
                return true;
            } else {
                found = new ArrayList<LocationEntity>();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            locateList = found;
            pd.dismiss();
            // An empty result still goes through loadRecordFilter, which hides the load-more row
            // and empties the list on screen.
            if (locateList.size() == 0) {
                ToastUtil.show(getApplicationContext(), ConstantUtil.NORECORD);
            }
            loadRecordFilter();
            super.onPostExecute(result);
        }
    }

    public void loadRecordFilter() {
        // Runs first, so the load-more row uses the same currPage as the slice below.
        setPageVisibility();
        tempList = new ArrayList<>();
        // Example: with 40 records and currPage 1, pageTotal is 15 and records 0 to 14 are copied;
        // at currPage 3, pageTotal is 45, which covers all 40, so tempList becomes locateList
        // itself.
        int pageTotal = currPage * 15;
        int maxRecord = locateList.size();

        if (maxRecord > pageTotal) {
            maxRecord = pageTotal;
            for (int i = 0; i < maxRecord; i++) {
                tempList.add(locateList.get(i));
            }
        } else {
            tempList = locateList;
        }
        mlAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same limit as loadRecordFilter, so the "load more" row is visible only while
     * records remain past the current page.
     */
    public void setPageVisibility() {
        int pageTotal = currPage * 15;
        int maxRecord = locateList.size();

        if (maxRecord > pageTotal) {
            loadMore.setVisibility(View.VISIBLE);
        } else {
            loadMore.setVisibility(View.GONE);
        }
    }
}
