/*
 * Stand-in for the Baidu location SDK's client (a device: no receiver here). Like a GPS
 * simulator it hands each request the position that the host last set with setHostPosition,
 * stamped with the current time, on the main thread; with no position set the fix fails.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationClient {
	private static double hostLatitude;
	private static double hostLongitude;
	private static String hostAddress;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/** The host's part: the position the next fixes report; a null address makes them fail. */
	public static void setHostPosition(double latitude, double longitude, String address) {
		hostLatitude = latitude;
		hostLongitude = longitude;
		hostAddress = address;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		final BDLocation fix = hostAddress == null
				? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, time)
				: new BDLocation(hostLatitude, hostLongitude, hostAddress, time);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
		return 0;
	}
}
