/*
 * Plain holder for one task's id, name, address text, date, completion flag, time-slot text and
 * picture path, with no parsing or logic.
 */
package com.lantemex.server.entity;

import java.io.Serializable;
import java.util.Date;

public class TaskBean implements Serializable {
	/** 自增Id **/
	private int taskId;
	/** 任务名称 */
	private String taskName;
	/** 任务地图 */
	private String taskAddr;
	/** 任务时间 */
	private Date taskDate;
	/** 是否已完成 */
	private boolean isOver;
	/** 如果是子列表数据，记录任务时间段 */
	private String taskSetTime;
	private String picPath;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskAddr() {
		return taskAddr;
	}

	public void setTaskAddr(String taskAddr) {
		this.taskAddr = taskAddr;
	}

	public Date getTaskDate() {
		return taskDate;
	}

	/**
	 * Stores the Date reference itself, so later changes to the caller's Date object show through
	 * getTaskDate.
	 */
	public void setTaskDate(Date taskDate) {
		this.taskDate = taskDate;
	}

	public boolean isOver() {
		return isOver;
	}

	/**
	 * The boolean accessors are isOver and setOver, so bean tools see the property as over rather
	 * than isOver.
	 */
	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}

	public String getTaskSetTime() {
		return taskSetTime;
	}

	public void setTaskSetTime(String taskSetTime) {
		this.taskSetTime = taskSetTime;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

}
