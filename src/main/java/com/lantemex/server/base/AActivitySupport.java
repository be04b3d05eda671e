package com.lantemex.server.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lantemex.server.R;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.LoginConfig;
import com.lantemex.server.manager.HttpUrlManager;
import com.lantemex.server.util.SharePreferenceUtil;

/**
 * Base of the app's screens: joins each one to the application, the server URLs, the location
 * SDK and the login settings.
 */
public abstract class AActivitySupport extends Activity {

	protected HttpUrlManager httpUrlManager;
	protected LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUrlManager = new HttpUrlManager(this);
		mInflater = LayoutInflater.from(this);
	}

	public abstract void initView();

	public abstract void initEvent();

	/**
	 * Receives the fix that locate() asked for, on the main thread.
	 */
	public abstract void showLocate(LocationEntity locationBean);

	public WqszApplication getWqszApplication() {
		return (WqszApplication) getApplication();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Closes every screen of the application.
	 */
	public void exit() {
		getWqszApplication().exit();
		finish();
	}

	/**
	 * Asks the location SDK for one fix and hands it to showLocate: coordinates, the address in
	 * locateInfo (null when the fix failed) and the time.
	 */
	public void locate() {
		final LocationClient client = new LocationClient(getApplicationContext());
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				LocationEntity entity = new LocationEntity();
				entity.setLatitude(location.getLatitude());
				entity.setLongitude(location.getLongitude());
				entity.setLocateInfo(location.getAddrStr());
				entity.setLocateTime(location.getTime());
				showLocate(entity);
			}
		});
		client.start();
		client.requestLocation();
	}

	/**
	 * The login settings kept in the preferences, with the xmpp resources as defaults.
	 */
	public LoginConfig getLoginConfig() {
		SharePreferenceUtil spu = new SharePreferenceUtil(this);
		LoginConfig config = new LoginConfig();
		config.setXmppHost(spu.getString("xmpp_host", getString(R.string.xmpp_host)));
		config.setXmppPort(spu.getInt("xmpp_port", getResources().getInteger(R.integer.xmpp_port)));
		config.setUpdateHost(spu.getString("xmpp_update_host", getString(R.string.xmpp_update_host)));
		config.setUpdatePort(spu.getInt("xmpp_update_port", getResources().getInteger(R.integer.xmpp_update_port)));
		return config;
	}

	/**
	 * True when a network is connected; otherwise tells the user to check the connection.
	 */
	public boolean validateInternet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToastLong(R.string.check_connection);
		return false;
	}
}
