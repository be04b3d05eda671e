/*
 * Holds one trip record with four groups of fields named start, arrive, back and over, plus title,
 * time slot, remark, status, phone code and add time. parseJson reads the offWorkList value as
 * text, parses it as a JSON array and fills all nineteen fields from each element. The four group
 * remarks pass through UtilTool.null2space, and all other strings are stored as received. A
 * failure anywhere returns null in place of the list.
 */
package com.lantemex.server.entity;

import com.lantemex.server.util.UtilTool;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelBean implements Serializable {
	private String id;
	private String title;
	private String timeSlot;
	private String remark;
	/**
	 * The four groups share one layout: a time, an address and, further down, a remark field.
	 * parseJson fills each group from keys of the same names.
	 */
	private String startTime;
	private String startAddr;
	private String arriveTime;
	private String arriveAddr;
	private String backTime;
	private String backAddr;
	private String overTime; 
	private String overAddr;
	private String addTime;
	/**
	 * The only int field. It is read with getInt, so the element's status must be numeric or
	 * convertible to an int.
	 */
	private int status;
	private String phoneCode;
	private String startRemark;
	private String arriveRemark;
	private String backRemark;
	private String overRemark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTimeSlot() {
		return timeSlot;
	}

	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getArriveAddr() {
		return arriveAddr;
	}

	public void setArriveAddr(String arriveAddr) {
		this.arriveAddr = arriveAddr;
	}

	public String getBackTime() {
		return backTime;
	}

	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	public String getBackAddr() {
		return backAddr;
	}

	public void setBackAddr(String backAddr) {
		this.backAddr = backAddr;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public String getOverAddr() {
		return overAddr;
	}

	public void setOverAddr(String overAddr) {
		this.overAddr = overAddr;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getStartRemark() {
		return startRemark;
	}

	public void setStartRemark(String startRemark) {
		this.startRemark = startRemark;
	}

	public String getArriveRemark() {
		return arriveRemark;
	}

	public void setArriveRemark(String arriveRemark) {
		this.arriveRemark = arriveRemark;
	}

	public String getBackRemark() {
		return backRemark;
	}

	public void setBackRemark(String backRemark) {
		this.backRemark = backRemark;
	}

	public String getOverRemark() {
		return overRemark;
	}

	public void setOverRemark(String overRemark) {
		this.overRemark = overRemark;
	}


	/**
	 * Reads the array from the offWorkList key. Each element must carry all nineteen keys, or the
	 * whole parse fails. An empty array gives an empty list.
	 */
	public static ArrayList<TravelBean> parseJson(String jsonStr) {
		ArrayList<TravelBean> entities;
		try {
			entities = new ArrayList<TravelBean>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = new JSONArray(
					jsonObject.getString("offWorkList"));
			for (int i = 0; i < jsonArray.length(); i++) {
				TravelBean travelBean=new TravelBean();
				JSONObject obj = jsonArray.getJSONObject(i);
				travelBean.setId(obj.getString("id"));
				travelBean.setTitle(obj.getString("title"));
				travelBean.setTimeSlot(obj.getString("timeSlot"));
				travelBean.setRemark(obj.getString("remark"));
				
				travelBean.setStartTime(obj.getString("startTime"));
				travelBean.setStartAddr(obj.getString("startAddr"));
				travelBean.setArriveTime(obj.getString("arriveTime"));
				travelBean.setArriveAddr(obj.getString("arriveAddr"));
				travelBean.setBackTime(obj.getString("backTime"));
				travelBean.setBackAddr(obj.getString("backAddr"));
				travelBean.setOverTime(obj.getString("overTime"));
				travelBean.setOverAddr(obj.getString("overAddr"));
				travelBean.setAddTime(obj.getString("addTime"));
				travelBean.setStatus(obj.getInt("status"));
				// Only the four group remarks go through UtilTool.null2space. The key must still
				// exist, since getString throws before the helper is reached.
				travelBean.setStartRemark(UtilTool.null2space(obj.getString("startRemark")));
				travelBean.setArriveRemark(UtilTool.null2space(obj.getString("arriveRemark")));
				travelBean.setBackRemark(UtilTool.null2space(obj.getString("backRemark")));
				travelBean.setOverRemark(UtilTool.null2space(obj.getString("overRemark")));
				// phoneCode is read last. The order of the reads does not change the result,
				// because any failing key discards the whole list.
				travelBean.setPhoneCode(obj.getString("phoneCode"));
				
				entities.add(travelBean);
			}
			return entities;
		} catch (Exception e) {
			// Malformed JSON, a missing key or a non-int status all land here and return null.
			return null;
		}
	}

	
}
