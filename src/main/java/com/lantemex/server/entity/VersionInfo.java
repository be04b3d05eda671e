/*
 * Holds version details for a device and parses them from one JSON object in parseVersion, which
 * returns null on any failure.
 */
package com.lantemex.server.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class VersionInfo implements Serializable {
	/** 设备版本名称 */
	private String versionName;
	/** 设备当前版本 */
	private String currVersion;
	/** 设备更新的前一版本 */
	private String preVersion;
	/** 设备更新包地址 */
	private String versionIp;
	/** 设备版本更新时间 */
	private String versionTime;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getCurrVersion() {
		return currVersion;
	}

	public void setCurrVersion(String currVersion) {
		this.currVersion = currVersion;
	}

	public String getPreVersion() {
		return preVersion;
	}

	public void setPreVersion(String preVersion) {
		this.preVersion = preVersion;
	}

	public String getVersionIp() {
		return versionIp;
	}

	public void setVersionIp(String versionIp) {
		this.versionIp = versionIp;
	}

	public String getVersionTime() {
		return versionTime;
	}

	public void setVersionTime(String versionTime) {
		this.versionTime = versionTime;
	}
	
	/**
	 * Fills four fields; versionTime is not read and stays null. Resetting versionInfo to null in
	 * the catch keeps a partly filled object from being returned.
	 */
	public static VersionInfo parseVersion(String result) {
		VersionInfo versionInfo = null;
		try {
			versionInfo = new VersionInfo();
			JSONObject jsonObject = new JSONObject(result);
			// The current version is read from the key spelled currVersoin, so the JSON must use
			// that exact spelling for parsing to succeed.
			versionInfo.setCurrVersion(jsonObject.getString("currVersoin"));
			versionInfo.setPreVersion(jsonObject.getString("preVersion"));
			versionInfo.setVersionIp(jsonObject.getString("versionIp"));
			versionInfo.setVersionName(jsonObject.getString("versionName"));
		} catch (Exception e) {
			versionInfo = null;
		}
		return versionInfo;
	}
}
