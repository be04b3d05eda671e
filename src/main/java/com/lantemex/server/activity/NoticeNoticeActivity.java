/*
 * Shows the stored notices and pulls new ones from the server. onCreate starts MyTask behind a
 * progress dialog. In the background the task takes the newest notice date known locally or saved
 * in preferences, requests notices with it, saves each one through MessageManager and writes the
 * newest date back to preferences. On the UI thread it reloads at most 40 stored notices into
 * noticeList, which the adapter reads. onResume also reloads the stored list, without that cap,
 * and tapping a row opens the detail screen with the notice's id.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.NoticeBean;
import com.lantemex.server.manager.MessageManager;
import com.lantemex.server.util.DateUtils;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeNoticeActivity extends AActivitySupport {

	/**
	 * Replaced rather than changed by onResume and onPostExecute. The adapter reads this field on
	 * every call, so a swap followed by notifyDataSetChanged is enough.
	 */
	private List<NoticeBean> noticeList = null;// 公告列表
	private ListView listView = null;// 显示列表
	private MyListAdapter mlAdapter = null;
	private MessageManager messageManager = null;
	
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_notice);
		pd = new ProgressDialog(this);
		noticeList = new ArrayList<NoticeBean>();
		messageManager = MessageManager.getInstance(getApplicationContext());
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs right after onCreate, so stored notices appear before the fetch ends. It
		// also runs on return from the detail screen, which brings in read and deleted changes.
		noticeList = messageManager.getNoticeList();
		mlAdapter.notifyDataSetChanged();
	}

	public void initData() {
		pd.setTitle("等待中...");
		pd.setMessage("正在更新数据，请稍等......");
		pd.show();
		new MyTask().execute();
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.notice_list);
		mlAdapter = new MyListAdapter();
		listView.setAdapter(mlAdapter);
	}

	@Override
	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent toChatIntent = new Intent(NoticeNoticeActivity.this,
						NoticeNoticeDetailActivity.class);
				// Only the id is sent. The detail screen looks it up again in MessageManager's
				// list.
				toChatIntent.putExtra("_noticeId", noticeList.get(position)
						.getId());
				startActivity(toChatIntent);
			}
		});
	}

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public NoticeBean getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.notice_item, null);
			}

			TextView nick = (TextView) convertView
					.findViewById(R.id.contact_list_item_name);
			nick.setText(noticeList.get(position).getNoticeName());

			TextView dateTime = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_state);
			// The notice date is used as epoch milliseconds.
			dateTime.setText(DateUtils.getDateTime(new Date(noticeList
					.get(position).getNoticeDate())));

			// 控制头像显示.
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.notice_board);

			// 处理新的通知状态.
			if (noticeList.get(position).getNoticeStatus() == 0) {
				// 未读.
				convertView.findViewById(R.id.news).setVisibility(View.VISIBLE);
			} else {
				// 已读.
				convertView.findViewById(R.id.news).setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	
	class MyTask extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(
				String... params) {

			long lastTime = 0;
			// The date of the newest notice stored or fetched before is sent as the point to fetch
			// from (0 at first), so that a deleted newest notice is not fetched again.
			List<NoticeBean> list = messageManager.getNoticeList();
			if (list.size() > 0) {
				// Only the first entry is read, so this takes getNoticeList to put the newest
				// notice first.
				lastTime = list.get(0).getNoticeDate();
			}
			SharePreferenceUtil spu = new SharePreferenceUtil(getApplicationContext());
			lastTime = Math.max(lastTime, Long.parseLong(spu.getString("notice_last_time", "0")));
			
			String url = httpUrlManager.getNoticeUrl(getWqszApplication().getHttpResult().getPhoneCode(), lastTime);

			String result = HttpUtil.doGet(url);
			
			// When parsing returns null nothing is saved and the stored time stays the same, but
			// the task still reports true.
			List<NoticeBean> listNotice = NoticeBean.parseNotice(result);
			if (listNotice != null) {
				for (int i = 0; i < listNotice.size(); i++) {
					messageManager.saveNotice(listNotice.get(i));
					lastTime = Math.max(lastTime, listNotice.get(i).getNoticeDate());
				}
				// Suppose the stored time is 1000 and the fetched dates are 1200 and 1100. The
				// loop leaves 1200, and that is saved for the next fetch.
				spu.setString("notice_last_time", String.valueOf(lastTime));
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			List<NoticeBean> _temp = messageManager.getNoticeList();
			noticeList = new ArrayList<NoticeBean>();
			// 最多显示40条.
			for (int i = 0; i < _temp.size() && i < 40; i++) {
				noticeList.add(_temp.get(i));
			}
			mlAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
	}
}
