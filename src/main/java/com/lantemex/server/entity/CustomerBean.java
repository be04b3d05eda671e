package com.lantemex.server.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A customer of the phone's user, with its place on the map.
 */
public class CustomerBean implements Serializable {
	private String id;
	private String name;
	private String contact;
	private String phone;
	private String addr;
	private String remark;
	private String longitude;
	private String latitude;
	private String mapAddr;
	private String addTime;

	/**
	 * Reads "customerList"; returns null when the reply or any element cannot be read.
	 */
	public static ArrayList<CustomerBean> parseJsonArray(String jsonStr) {
		try {
			ArrayList<CustomerBean> customers = new ArrayList<CustomerBean>();
			JSONArray array = new JSONObject(jsonStr).getJSONArray("customerList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CustomerBean customer = new CustomerBean();
				customer.setId(obj.getString("id"));
				customer.setName(obj.getString("name"));
				customer.setContact(obj.getString("contact"));
				customer.setPhone(obj.getString("phone"));
				customer.setAddr(obj.getString("addr"));
				customer.setRemark(obj.getString("remark"));
				customer.setLongitude(obj.getString("longitude"));
				customer.setLatitude(obj.getString("latitude"));
				customer.setMapAddr(obj.getString("mapAddr"));
				customer.setAddTime(obj.getString("addTime"));
				customers.add(customer);
			}
			return customers;
		} catch (Exception e) {
			return null;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getMapAddr() {
		return mapAddr;
	}

	public void setMapAddr(String mapAddr) {
		this.mapAddr = mapAddr;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
