/*
 * Shows one location on a Baidu map with its time, coordinates and address. onCreate makes sure
 * the application-wide BMapManager exists and is initialized before the layout holding the MapView
 * is inflated. It then sets up the map at zoom 15 and calls locate(). showLocate, the base class
 * callback, fills the three labels, centers the map on the point, adds a location overlay and
 * shows the address in a toast.
 */
package com.lantemex.server.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.base.WqszApplication;
import com.lantemex.server.entity.LocationEntity;

public class MyMapActivity extends AActivitySupport {
	
	// 地图相关.
	protected MapView mMapView = null;
	protected MapController mMapController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WqszApplication app = (WqszApplication) this.getApplication();
		// The manager lives in a field of the application, so it is created and initialized only
		// while that field is still null. Later screens reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init(new WqszApplication.MyGeneralListener());
		}
		
		// The manager has to be ready before this inflates the MapView, which is why the block
		// above comes first.
		setContentView(R.layout.activity_my_map);
		initView();
		initEvent();
		locate();
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void initView() {
		// 初始化地图视图.
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// The map opens at zoom level 15 until showLocate moves it to a point.
		mMapController.setZoom(15);
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		
		// 设置时间.
		TextView nick = (TextView) findViewById(R.id.locate_time);
		nick.setText("时　间：" + locationBean.getLocateTime());
		// 经纬度.
		TextView jwStr = (TextView) findViewById(R.id.locate_jw);
		jwStr.setText("经纬度：" + locationBean.getLongitude() + ","
				+ locationBean.getLatitude());
		// 地址.
		TextView detail = (TextView) findViewById(R.id.locate_addr);
		detail.setText("地　址：" + locationBean.getLocateInfo());

		// 地图设置.
		GeoPoint point = new GeoPoint((int) (locationBean.getLatitude() * 1E6),
				(int) (locationBean.getLongitude() * 1E6));
		mMapController.setCenter(point);
		// A new overlay is created and added on each call, and overlays added earlier stay in the
		// list.
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		LocationData locData = new LocationData();
		locData.latitude = locationBean.getLatitude();
		locData.longitude = locationBean.getLongitude();
		locData.direction = 2.0f;
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		// The map is redrawn so the new overlay shows before the camera animates to the point.
		mMapView.refresh();
		mMapView.getController().animateTo(point);

		Toast.makeText(getApplicationContext(), "当前位置：" + locationBean.getLocateInfo(),
				Toast.LENGTH_SHORT).show();
	}
}
