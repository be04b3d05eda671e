/*
 * Stand-in for the Baidu map SDK 2.x location data handed to a MyLocationOverlay.
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float direction;
}
