/*
 * Describes one located point with coordinates, type, time, picture link and address text, and
 * turns a server reply into a list of such points. parseJson and parseJsonArray run the same steps
 * and differ only in their declared return type and in the order of two setters. Both read the
 * locateInfo value as text, parse it as a JSON array and build one entity per element. An empty
 * array gives an empty list, while a failure on any element returns null instead of a partial
 * list.
 */
package com.lantemex.server.entity;

import com.lantemex.server.util.GPSTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationEntity implements Serializable {
	private Double longitude;
	private Double latitude;
	private String picture;
	/**
	 * Starts at 0. The parsers overwrite it with the element's type, parsed from a string to an
	 * int.
	 */
	private Integer locateType = 0;
	/**
	 * Neither parser fills pictureData, pictureInformation or pictureAddress. The picAddr value
	 * goes into picture instead.
	 */
	private byte[] pictureData;
	private String locateTime;
	private String detailInfo;
	private String pictureInformation;
	private String pictureAddress;
	private String locateInfo;
	/**
	 * The parsers never set this field. The chosen address, whether baiduAddr or the fallback,
	 * goes into locateInfo.
	 */
	private String baiduAddr;

	

	public String getPictureAddress() {
		return pictureAddress;
	}

	public void setPictureAddress(String pictureAddress) {
		this.pictureAddress = pictureAddress;
	}

	public String getPictureInformation() {
		return pictureInformation;
	}

	public void setPictureInformation(String pictureInformation) {
		this.pictureInformation = pictureInformation;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public Integer getLocateType() {
		return locateType;
	}

	public void setLocateType(Integer locateType) {
		this.locateType = locateType;
	}

	public byte[] getPictureData() {
		return pictureData;
	}

	public void setPictureData(byte[] pictureData) {
		this.pictureData = pictureData;
	}

	public String getLocateTime() {
		return locateTime;
	}

	public void setLocateTime(String locateTime) {
		this.locateTime = locateTime;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}

	public String getLocateInfo() {
		return locateInfo;
	}

	public void setLocateInfo(String locateInfo) {
		this.locateInfo = locateInfo;
	}
	



	/**
	 * Latitude, longitude and type arrive as strings and are converted with Double.parseDouble and
	 * Integer.parseInt, so a non-numeric value aborts the whole parse.
	 */
	public static List<LocationEntity> parseJson(String jsonStr) {
		List<LocationEntity> entities;
		try {
			entities = new ArrayList<LocationEntity>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = new JSONArray(
					jsonObject.getString("locateInfo"));
			for (int i = 0; i < jsonArray.length(); i++) {
				LocationEntity locationEntity = new LocationEntity();
				JSONObject obj = jsonArray.getJSONObject(i);
				locationEntity.setLatitude(Double.parseDouble(obj
						.getString("latitude")));
				locationEntity.setLongitude(Double.parseDouble(obj
						.getString("longitude")));
				locationEntity.setPicture(obj.getString("picAddr"));
				locationEntity.setLocateType(Integer.parseInt(obj
						.getString("type")));
				String detail=obj.getString("detailInfo");
				locationEntity.setDetailInfo(detail);
				locationEntity.setLocateTime(obj.getString("time"));
				String addr=obj.getString("baiduAddr");
				
				// No Baidu address: fall back to the raw location text and convert GPS to Baidu coordinates
				if(addr==null||addr.equals("null")||addr.equals("")){
					addr = obj.getString("locateInfo");
					// Converts the values already stored on the entity, so this must run after the
					// coordinates are parsed above. When baiduAddr is present, the coordinates are
					// kept unconverted.
					locationEntity.setLatitude(GPSTool.gpsWd2Baidu(locationEntity.getLatitude()));
					locationEntity.setLongitude(GPSTool.gpsJd2Baidu(locationEntity.getLongitude()));
				}
				locationEntity.setLocateInfo(addr);
				entities.add(locationEntity);
			}
			return entities;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Runs the same steps as parseJson but is declared to return an ArrayList. A change to one
	 * parser has to be repeated in the other to keep their output equal.
	 */
	public static ArrayList<LocationEntity> parseJsonArray(String jsonStr) {
		ArrayList<LocationEntity> entities;
		try {
			entities = new ArrayList<LocationEntity>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = new JSONArray(
					jsonObject.getString("locateInfo"));
			for (int i = 0; i < jsonArray.length(); i++) {
				LocationEntity locationEntity = new LocationEntity();
				JSONObject obj = jsonArray.getJSONObject(i);
				locationEntity.setLatitude(Double.parseDouble(obj
						.getString("latitude")));
				locationEntity.setLongitude(Double.parseDouble(obj
						.getString("longitude")));
				locationEntity.setPicture(obj.getString("picAddr"));
				locationEntity.setLocateType(Integer.parseInt(obj
						.getString("type")));
				String detail=obj.getString("detailInfo");
				locationEntity.setLocateTime(obj.getString("time"));
				locationEntity.setDetailInfo(detail);
				String addr=obj.getString("baiduAddr");
				// Same test as in parseJson: a missing, literal "null" or empty baiduAddr switches
				// to the element's locateInfo text and converts both coordinates.
				if(addr==null||addr.equals("null")||addr.equals("")){
					addr = obj.getString("locateInfo");
					locationEntity.setLatitude(GPSTool.gpsWd2Baidu(locationEntity.getLatitude()));
					locationEntity.setLongitude(GPSTool.gpsJd2Baidu(locationEntity.getLongitude()));
				}
				locationEntity.setLocateInfo(addr);
				entities.add(locationEntity);
			}
			return entities;
		} catch (Exception e) {
			return null;
		}
	}

	public String getBaiduAddr() {
		return baiduAddr;
	}

	public void setBaiduAddr(String baiduAddr) {
		this.baiduAddr = baiduAddr;
	}
	
	
}
