package com.lantemex.server.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task assigned to the phone, as the server lists it. status: 0 open, 2 done, 5 declined.
 */
public class Task implements Serializable {
	private String taskId;
	private String taskName;
	private String taskDetail;
	private Date addTime;
	private Date startTime;
	private Date finishTime;
	private String status;

	/**
	 * Reads "taskList" (times as "yyyy-MM-dd HH:mm:ss"); returns null when the reply or any
	 * element cannot be read.
	 */
	public static ArrayList<Task> parseTasks(String jsonStr) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ArrayList<Task> tasks = new ArrayList<Task>();
			JSONArray array = new JSONObject(jsonStr).getJSONArray("taskList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Task task = new Task();
				task.setTaskId(obj.getString("taskId"));
				task.setTaskName(obj.getString("taskName"));
				task.setTaskDetail(obj.getString("taskDetail"));
				task.setAddTime(format.parse(obj.getString("addTime")));
				task.setStartTime(format.parse(obj.getString("startTime")));
				task.setFinishTime(format.parse(obj.getString("finishTime")));
				task.setStatus(obj.getString("status"));
				tasks.add(task);
			}
			return tasks;
		} catch (Exception e) {
			return null;
		}
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskDetail() {
		return taskDetail;
	}

	public void setTaskDetail(String taskDetail) {
		this.taskDetail = taskDetail;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
