/*
 * Carries one location record for a device: the raw input, the trigger time split into several
 * forms, and coordinates with an address text. The six-argument constructor derives the date parts
 * from one timestamp string and records in isSucc whether that worked. The no-argument constructor
 * leaves every field for the setters.
 */
package com.lantemex.server.entity;

import com.lantemex.server.util.UtilTool;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationBean implements Serializable {

	/**
	 * Each instance owns its own formatter. The pattern fixes the layout the constructor expects:
	 * the date in characters 0 to 9 and the time from index 11.
	 */
	private SimpleDateFormat sdfYMDHMS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/** 所属设备编号 **/
	private String deviceCode;
	/** 原始数据 **/
	private String originalData;
	private String pubGps;
	/** 触法时间 年月日 **/
	private int gpsYMD;
	/** 触法时间  时分秒 **/
	private String gpsHMS;
	/** 触法时间  字符串 **/
	private String gpsDateStr;
	/**
	 * Defaults to 2, which remains when the no-argument constructor is used or when the other
	 * constructor fails before it assigns cmdId.
	 */
	private int cmdId = 2;
	/** 触法时间 **/
	private Date gpsDate;
	/** 触法类型 **/
	private int gpsType;
	/** 是否数据转换成功 **/
	private boolean isSucc = false;
	/** 错误的信息 **/
	private String errInfo = "";
	private String addrText;
	private double longitude;
	private double latitude;

	public LocationBean() {
	}

	/**
	 * Fields are assigned in order, so on failure the ones set before the throwing step keep their
	 * values, isSucc is false and errInfo stays empty. A null or too-short ymdhms, or a string the
	 * formatter rejects, ends in the catch.
	 */
	public LocationBean(String deviceCode, String originalData, String pubGps,
			String ymdhms, int cmdId, int gpsType) {
		try {
			this.deviceCode = deviceCode;
			this.originalData = originalData;
			this.pubGps = pubGps;
			// Drops the dashes from the first ten characters, so a value shaped yyyy-MM-dd becomes
			// the eight digits yyyyMMdd before it is converted to an int.
			this.gpsYMD = UtilTool.str2int(ymdhms.substring(0, 10).replaceAll(
					"-", ""));
			this.gpsHMS = ymdhms.substring(11);
			this.gpsDateStr = ymdhms;
			this.cmdId = cmdId;
			this.gpsDate = sdfYMDHMS.parse(ymdhms);
			this.gpsType = gpsType;
			this.errInfo = "";
			this.isSucc = true;
		} catch (Exception e) {
			UtilTool.errorInfo(e);
			this.isSucc = false;
		}
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getOriginalData() {
		return originalData;
	}

	public void setOriginalData(String originalData) {
		this.originalData = originalData;
	}

	public String getPubGps() {
		return pubGps;
	}

	public void setPubGps(String pubGps) {
		this.pubGps = pubGps;
	}

	public int getGpsYMD() {
		return gpsYMD;
	}

	public void setGpsYMD(int gpsYMD) {
		this.gpsYMD = gpsYMD;
	}

	public String getGpsHMS() {
		return gpsHMS;
	}

	public void setGpsHMS(String gpsHMS) {
		this.gpsHMS = gpsHMS;
	}

	public String getGpsDateStr() {
		return gpsDateStr;
	}

	public void setGpsDateStr(String gpsDateStr) {
		this.gpsDateStr = gpsDateStr;
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}

	public Date getGpsDate() {
		return gpsDate;
	}

	public void setGpsDate(Date gpsDate) {
		this.gpsDate = gpsDate;
	}

	public int getGpsType() {
		return gpsType;
	}

	public void setGpsType(int gpsType) {
		this.gpsType = gpsType;
	}

	public boolean isSucc() {
		return isSucc;
	}

	public void setSucc(boolean isSucc) {
		this.isSucc = isSucc;
	}

	public String getErrInfo() {
		return errInfo;
	}

	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}

	public String getAddrText() {
		return addrText;
	}

	public void setAddrText(String addrText) {
		this.addrText = addrText;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	

}
