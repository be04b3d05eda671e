/*
 * Stand-in for the Baidu map SDK 2.x "my location" marker: it keeps the data it is given.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}
}
