/*
 * Stores notices in the notice table of a local SQLite database and reads them back, through one
 * lazily created instance. Each method gets a SQLiteTemplate bound to the shared DBManager, so
 * getInstance must run before any query. Notice status is an int column that updateStatusById sets
 * to 1.
 */
package com.lantemex.server.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lantemex.server.db.DBManager;
import com.lantemex.server.db.SQLiteTemplate;
import com.lantemex.server.entity.NoticeBean;
import com.lantemex.server.util.ConstantUtil;
import com.lantemex.server.util.SharePreferenceUtil;

import java.util.List;

public class MessageManager {
	private static MessageManager messageManager = null;

	/**
	 * Static, yet assigned in the constructor, so it comes from the Context passed to the first
	 * getInstance call.
	 */
	private static DBManager manager = null;

	private SharePreferenceUtil spu;

	private MessageManager(Context context) {

		spu = new SharePreferenceUtil(context);
		manager = DBManager.getInstance(context,
				ConstantUtil.DATABASE_PATH + "/" + "lchdb");
	}

	/**
	 * Lazy creation without synchronization; the context passed to any call after the first is
	 * ignored.
	 */
	public static MessageManager getInstance(Context context) {
		if (null == messageManager) {
			messageManager = new MessageManager(context);
		}
		return messageManager;
	}
	
	public List<NoticeBean> getNoticeList() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Rows come back newest first by notice_time, and each column is looked up by name.
		List<NoticeBean> list = st.queryForList(
				new SQLiteTemplate.RowMapper<NoticeBean>() {
					@Override
					public NoticeBean mapRow(Cursor cursor, int index) {
						NoticeBean msg = new NoticeBean();
						msg.setNoticeName(cursor.getString(cursor.getColumnIndex("notice_title")));
						msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
						msg.setNoticeContent(cursor.getString(cursor.getColumnIndex("notice_content")));
						msg.setNoticeDate(cursor.getLong(cursor.getColumnIndex("notice_time")));
						msg.setNoticeStatus(cursor.getInt(cursor.getColumnIndex("notice_status")));
						return msg;
					}
				}, "select * from notice order by notice_time desc", new String[0]);
		return list;
	}
	
	public long saveNotice(NoticeBean message) {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The bean's id is not written; the result is whatever SQLiteTemplate.insert returns.
		ContentValues cv = new ContentValues();
		cv.put("notice_title", message.getNoticeName());
		cv.put("notice_content", message.getNoticeContent());
		cv.put("notice_time", message.getNoticeDate());
		cv.put("notice_status", message.getNoticeStatus());
		return st.insert("notice", cv);
	}
	
	public void updateStatusById(long _id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("notice_status", 1);
		// The id is turned into its decimal string for updateByField, so 42 becomes "42".
		st.updateByField("notice", "_id",_id+"", cv);
	}

	/**
	 * 根据 id 删除公告
	 * 
	 * @param _id
	 */
	public void delStatusById(Long _id) {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// A null _id throws NullPointerException on unboxing, and intValue keeps only the low 32
		// bits, so ids above Integer.MAX_VALUE wrap.
		st.deleteByPK("notice", _id.intValue());
	}


}
