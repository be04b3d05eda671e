/*
 * Stand-in for the Baidu map SDK 2.x "my location" marker. The map stand-in draws no marker, so
 * the data it is given goes nowhere.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}
}
