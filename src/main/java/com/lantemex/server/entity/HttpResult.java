/*
 * Holds the fields of one server reply and builds an instance from JSON text in parseJson.
 * parseJson fills nine fields by key. regist, timestamp, taskStatus, taskList, versionInfos,
 * funName and imsi keep their defaults and can only be set through their setters. A parse failure
 * yields null rather than a partly filled object, so callers must check the result before reading
 * it.
 */
package com.lantemex.server.entity;

import java.util.List;

import org.json.JSONObject;

public class HttpResult {
	private int regist;
	private String softCode;
	private String serverIp;
	private int licenseShow;
	private String licenseContent;
	private String timestamp;
	private String phoneCode;
	private int status;
	private int taskStatus;
	private List<Task> taskList;
	private List<VersionInfo> versionInfos;
	private String funName;
	private String imsi;
	private String phoneName;
	private String locateType;  
	private String deptName;
	public String getFunName() {
		return funName;
	}

	public void setFunName(String funName) {
		this.funName = funName;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getRegist() {
		return regist;
	}
	public void setRegist(int regist) {
		this.regist = regist;
	}
	public String getSoftCode() {
		return softCode;
	}
	public void setSoftCode(String softCode) {
		this.softCode = softCode;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public int getLicenseShow() {
		return licenseShow;
	}
	public void setLicenseShow(int licenseShow) {
		this.licenseShow = licenseShow;
	}
	public String getLicenseContent() {
		return licenseContent;
	}
	public void setLicenseContent(String licenseContent) {
		this.licenseContent = licenseContent;
	}
	
	public String getPhoneCode() {
		return phoneCode;
	}
	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}
	
	
	
	public List<Task> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<Task> taskList) {
		this.taskList = taskList;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<VersionInfo> getVersionInfos() {
		return versionInfos;
	}

	public void setVersionInfos(List<VersionInfo> versionInfos) {
		this.versionInfos = versionInfos;
	}

	/**
	 * Creates a fresh object, parses jsonStr with org.json and copies each key into the matching
	 * field. licenseShow and status are read with getInt and the rest with getString. All nine
	 * keys must be present, since a missing key makes the getter throw.
	 */
	public static HttpResult parseJson(String jsonStr) {
		
		try {
			HttpResult httpResult=new HttpResult();
			JSONObject jsonObject = new JSONObject(jsonStr);
		
			// The order of the reads has no effect on the result: the first key that fails aborts
			// the whole parse, and the half-built object is dropped.
			httpResult.setLicenseContent(jsonObject.getString("licenseContent"));
			httpResult.setLicenseShow(jsonObject.getInt("licenseShow"));
			httpResult.setPhoneCode(jsonObject.getString("phoneCode"));
			httpResult.setServerIp(jsonObject.getString("serverIp"));
			httpResult.setSoftCode(jsonObject.getString("softCode"));
			httpResult.setStatus(jsonObject.getInt("status"));
			httpResult.setPhoneName(jsonObject.getString("phoneName"));
			httpResult.setLocateType(jsonObject.getString("locateType"));
			httpResult.setDeptName(jsonObject.getString("deptName"));
			
			return httpResult;
		} catch (Exception e) {
			// Malformed JSON or a missing key ends here and becomes a null return.
			return null;
		}
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public String getLocateType() {
		return locateType;
	}

	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	
}
