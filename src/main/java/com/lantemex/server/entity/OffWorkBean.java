/*
 * Holds one leave request with its period, reason, submission and approval data, and builds a list
 * of them from a server reply. parseJsonArray reads the offWorkList value as text, parses it as a
 * JSON array and creates one bean per element. phoneName is not among the keys it reads, so it
 * stays null unless set afterwards.
 */
package com.lantemex.server.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffWorkBean implements Serializable {
	private String id;
	/**
	 * sTime and eTime are kept exactly as the server sends them; no date parsing happens here.
	 */
	private String sTime;
	private String eTime;
	private String reason;
	private String addTime;
	private String approveTime;
	private int approveStatus;
	private String approveRemark;
	private String phoneName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getsTime() {
		return sTime;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}

	public String geteTime() {
		return eTime;
	}

	public void seteTime(String eTime) {
		this.eTime = eTime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getApproveTime() {
		return approveTime;
	}

	public void setApproveTime(String approveTime) {
		this.approveTime = approveTime;
	}

	public int getApproveStatus() {
		return approveStatus;
	}

	public void setApproveStatus(int approveStatus) {
		this.approveStatus = approveStatus;
	}

	public String getApproveRemark() {
		return approveRemark;
	}

	public void setApproveRemark(String approveRemark) {
		this.approveRemark = approveRemark;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}


	/**
	 * Every element must have all eight keys, and approveStatus must be readable as an int. The
	 * first missing key or bad value discards the whole list and returns null. An empty array
	 * returns an empty list.
	 */
	public static ArrayList<OffWorkBean> parseJsonArray(String jsonStr) {
		ArrayList<OffWorkBean> offWorkBeans;
		try {
			offWorkBeans = new ArrayList<OffWorkBean>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = new JSONArray(
					jsonObject.getString("offWorkList"));
			for (int i = 0; i < jsonArray.length(); i++) {
				OffWorkBean offWork = new OffWorkBean();
				JSONObject obj = jsonArray.getJSONObject(i);
				offWork.setId(obj.getString("id"));
				offWork.setsTime(obj.getString("sTime"));
				offWork.seteTime(obj.getString("eTime"));
				offWork.setReason(obj.getString("reason"));
				offWork.setAddTime(obj.getString("addTime"));
				offWork.setApproveTime(obj.getString("approveTime"));
				offWork.setApproveStatus(obj.getInt("approveStatus"));
				offWork.setApproveRemark(obj.getString("approveRemark"));
				offWorkBeans.add(offWork);
			}
			return offWorkBeans;
		} catch (Exception e) {
			return null;
		}
	}

}
