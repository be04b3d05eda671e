/*
 * Stand-in for the Baidu map SDK 2.x engine manager (a renderer, not rebuilt here): it only
 * answers its initialisation, so that the map screens can start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
