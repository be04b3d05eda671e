/*
 * Stand-in for the Baidu map SDK 2.x map controller: it keeps the centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 12;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public float setZoom(float level) {
		zoom = level;
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}

	float getZoom() {
		return zoom;
	}
}
