package com.lantemex.server.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lantemex.server.R;
import com.lantemex.server.base.WqszApplication;
import com.lantemex.server.entity.HttpResult;
import com.lantemex.server.manager.HttpUrlManager;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;
import com.lantemex.server.util.UtilTool;

import java.util.HashMap;

/**
 * Interval reporting: while xxsb_status is on (on until set), locates at the interval chosen in
 * the report settings (xxsb_interal, a position in locate_xx_time_set) and posts each fix to the
 * track upload URL.
 */
public class IntervalLocateService extends Service {
	private Handler handler;
	private LocationClient mLocClient;
	private SharePreferenceUtil spu;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (spu.getBooleanDefaultTrue("xxsb_status")) {
				mLocClient.requestLocation();
			}
			handler.postDelayed(this, getInterval());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		spu = new SharePreferenceUtil(this);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location.getAddrStr() != null) {
					upload(location);
				}
			}
		});
		mLocClient.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(report);
		handler.postDelayed(report, getInterval());
		return START_NOT_STICKY;
	}

	/** The chosen interval in milliseconds: the minutes that its label begins with. */
	private long getInterval() {
		String[] times = getResources().getStringArray(R.array.locate_xx_time_set);
		String label = times[Math.min(spu.getInt("xxsb_interal"), times.length - 1)];
		return UtilTool.str2int(label.replaceAll("\\D.*", "")) * 60000L;
	}

	private void upload(BDLocation location) {
		HttpResult httpResult = ((WqszApplication) getApplication()).getHttpResult();
		final HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("phoneCode", httpResult.getPhoneCode());
		paraMap.put("longitude", location.getLongitude() + "");
		paraMap.put("latitude", location.getLatitude() + "");
		paraMap.put("baiduAddr", location.getAddrStr());
		paraMap.put("time", location.getTime());
		final String url = new HttpUrlManager(this).getGpsUpUrl();
		new Thread() {
			@Override
			public void run() {
				HttpUtil.doPost(url, paraMap);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(report);
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
