/*
 * Stand-in for the Baidu map SDK 2.x map view. It draws no map tiles: it is a plain view, filled
 * with one light colour, that keeps its centre, zoom and overlays, and turns a tap into the
 * geographic point under the finger (relative to the centre at the current zoom) for the
 * registered touch listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapTouchListener touchListener;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setBackgroundColor(0xFFE6EEDC);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && touchListener != null) {
			// micro-degrees per pixel halve with each zoom level, as on a web map
			double e6PerPixel = 360e6 / (256 * Math.pow(2, controller.getZoom()));
			GeoPoint center = controller.getCenter();
			int lat = center.getLatitudeE6() - (int) ((event.getY() - getHeight() / 2f) * e6PerPixel);
			int lon = center.getLongitudeE6() + (int) ((event.getX() - getWidth() / 2f) * e6PerPixel);
			touchListener.onMapClick(new GeoPoint(lat, lon));
		}
		return true;
	}
}
