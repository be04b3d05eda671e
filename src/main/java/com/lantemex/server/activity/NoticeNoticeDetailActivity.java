/*
 * Shows one stored notice and lets the user step through the stored list or delete the notice.
 * initData finds the notice whose id came in the intent, marks it read and records its index.
 * initView binds the text views, and initEvent fills them and wires the delete button, so initView
 * has to run before initEvent. onClick moves one step back or forward, marks the new notice read
 * and calls initEvent again to redraw.
 */
package com.lantemex.server.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.NoticeBean;
import com.lantemex.server.manager.MessageManager;
import com.lantemex.server.util.DateUtils;

import java.util.Date;
import java.util.List;

public class NoticeNoticeDetailActivity extends AActivitySupport implements
		View.OnClickListener {

	private TextView noticeName = null;
	private TextView noticeTime = null;
	private TextView noticeContent = null;

	/**
	 * If the intent has no id this stays 0, and only a notice with id 0 would match.
	 */
	private long noticeId = 0;
	private NoticeBean noticeBean = null;
	private MessageManager messageManager = null;
	private List<NoticeBean> noticeList = null;
	private int currIndex = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_notice_detail);
		messageManager = MessageManager.getInstance(getApplicationContext());
		initData();
		initView();
		initEvent();
	}

	public void initData() {
		
		noticeId = getIntent().getLongExtra("_noticeId", 0);
		noticeList = messageManager.getNoticeList();
		
		// The loop does not stop at the first match, so a repeated id ends on its last match. With
		// no match, noticeBean stays null and currIndex stays 0.
		for (int i = 0; i < noticeList.size(); i++) {
			if (noticeList.get(i).getId() == noticeId) {
				noticeBean = noticeList.get(i);
				messageManager.updateStatusById(noticeBean.getId());
				currIndex = i;
			}
		}
	}
	
	/**
     * @Description:这里的indexId是列表当前的顺序
     * @param indexId
     */
	public void setCurrBeanByListId(int indexId) {
		
		// indexId must lie between 0 and noticeList.size() - 1. onClick checks this before
		// calling.
		noticeBean = noticeList.get(indexId);
		messageManager.updateStatusById(noticeBean.getId());
	}

	@Override
	public void initEvent() {
		
		noticeName.setText(noticeBean.getNoticeName());
		// The leading full-width spaces indent the first line of the content.
		noticeContent.setText("　　　　" + noticeBean.getNoticeContent());
		noticeTime.setText(DateUtils.getDateTime(new Date(noticeBean.getNoticeDate())));
		
		Button delBut = (Button) findViewById(R.id.ui_notice_del);
		// initEvent runs again on each step, and each call replaces the button's listener, so it
		// acts on the notice now shown.
		delBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			    new AlertDialog.Builder(NoticeNoticeDetailActivity.this).setTitle("提示信息").setMessage("确定要删除吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener()
				 {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						
						// After the delete this screen starts a new list screen in place of the old
						// one and finishes, so neither stays on the back stack.
						messageManager.delStatusById(noticeBean.getId());
						Toast.makeText(NoticeNoticeDetailActivity.this, "删除记录成功！！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(NoticeNoticeDetailActivity.this, NoticeNoticeActivity.class);
						// The list screen reloads from MessageManager in onResume, so the deleted
						// notice is not listed.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		});

	}
	
	@Override
	public void initView() {
		noticeName = (TextView) findViewById(R.id.notice_name);
		noticeTime = (TextView) findViewById(R.id.notice_time);
		noticeContent = (TextView) findViewById(R.id.notice_content);
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
	}

	@Override
	public void onClick(View v) {
		
		// The bound is checked on a copy, so at either end currIndex stays where it was and only a
		// toast shows. With 3 notices at index 2, next gives 3, which fails the check.
		int tempIndex = currIndex;
		
		switch (v.getId()) {
		case R.id.pre_record:
			tempIndex--;
			if (tempIndex < 0) {
				Toast.makeText(getApplicationContext(), "这是首条记录！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				currIndex--;
				setCurrBeanByListId(currIndex);
				initEvent();
			}
			break;
		case R.id.next_record:
			tempIndex++;
			if (tempIndex >= noticeList.size()) {
				Toast.makeText(getApplicationContext(), "这是最后一条记录！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				currIndex++;
				setCurrBeanByListId(currIndex);
				initEvent();
			}
			break;
		}
		
	}
}
