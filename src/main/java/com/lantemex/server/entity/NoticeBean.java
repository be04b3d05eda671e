package com.lantemex.server.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A notice; noticeDate is epoch milliseconds, noticeStatus 0 unread and 1 read.
 */
public class NoticeBean implements Serializable {
	private long id;
	private String noticeName;
	private String noticeContent;
	private long noticeDate;
	private int noticeStatus;

	/**
	 * Reads "noticeList" (noticeTime as "yyyy-MM-dd HH:mm:ss"), each notice unread; returns null
	 * when the reply or any element cannot be read.
	 */
	public static List<NoticeBean> parseNotice(String jsonStr) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<NoticeBean> notices = new ArrayList<NoticeBean>();
			JSONArray array = new JSONObject(jsonStr).getJSONArray("noticeList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				NoticeBean notice = new NoticeBean();
				notice.setNoticeName(obj.getString("noticeTitle"));
				notice.setNoticeContent(obj.getString("noticeContent"));
				notice.setNoticeDate(format.parse(obj.getString("noticeTime")).getTime());
				notice.setNoticeStatus(0);
				notices.add(notice);
			}
			return notices;
		} catch (Exception e) {
			return null;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNoticeName() {
		return noticeName;
	}

	public void setNoticeName(String noticeName) {
		this.noticeName = noticeName;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public long getNoticeDate() {
		return noticeDate;
	}

	public void setNoticeDate(long noticeDate) {
		this.noticeDate = noticeDate;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}
}
