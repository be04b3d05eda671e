package com.lantemex.server.base;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.lantemex.server.entity.HttpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the login reply, the shared Baidu map manager and the screens that
 * registered themselves, so that exit can close them all.
 */
public class WqszApplication extends Application {

	public BMapManager mBMapManager = null;
	private HttpResult httpResult;
	private List<Activity> activityList = new ArrayList<Activity>();

	public HttpResult getHttpResult() {
		return httpResult;
	}

	public void setHttpResult(HttpResult httpResult) {
		this.httpResult = httpResult;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every registered screen that is still open.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * 百度地图引擎的网络与授权回调
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}
}
