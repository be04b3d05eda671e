/*
 * Shows recorded locations on a Baidu map one at a time, each centred with a marker and with its
 * time, coordinates and address, and steps to the previous or next record. The intent supplies the
 * "locations" list and the starting "currIndex". onCreate makes sure the application-wide
 * BMapManager exists and is initialised before setContentView inflates the layout that holds the
 * MapView. showCenterMap redraws everything for one record, and onClick moves currIndex within the
 * list's bounds before calling it again.
 */
package com.lantemex.server.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import java.util.List;

/*定位历史*/
public class TempPoiActivity extends AActivitySupport implements View.OnClickListener {

	protected MapView mMapView = null;
	// MapController完成地图控制
	protected MapController mMapController = null;
	private Button preLocate=null;
	private Button nextLocate=null;
	//地图定位列表
	private List<LocationEntity>locateList=null;
	//当前索引
	private int currIndex=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//初始化引擎
		// mg global variaty in the Application
		WqszApplication app = (WqszApplication) this.getApplication();
		// The map manager is created once per application process and reused by later screens.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new WqszApplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_temp_poi);
		initView();
		initEvent();
		// The caller must pass a non-empty list and an index inside it, or the get below fails.
		locateList=(List<LocationEntity>) getIntent().getSerializableExtra("locations");
		currIndex=getIntent().getIntExtra("currIndex", 0);
		showCenterMap(locateList.get(currIndex));
	}

	@Override
	public void initView() {
		mMapView = (MapView)findViewById(R.id.bmapsView);
		// 获得地图的控制器
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// Every record opens at zoom level 15.
		mMapController.setZoom(15);
		
		preLocate = (Button) findViewById(R.id.pre_locate);
		nextLocate = (Button) findViewById(R.id.next_locate);
		
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void showLocate(LocationEntity locationBean) {

	}
	
	//定位地址，上一条/下一条记录
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.pre_locate:
			int tempIndex=this.currIndex-1;
			// At the first record a toast is shown and currIndex is left unchanged.
			if (tempIndex<0) {
				//判断超过范围
				Toast.makeText(getApplicationContext(), "这是首条记录！", Toast.LENGTH_SHORT).show();
			}else{
				this.currIndex--;
				//显示中心点
				showCenterMap(locateList.get(this.currIndex));
				initEvent();
			}
			break;
		case R.id.next_locate:
			int tempIndex2=this.currIndex+1;
			// Same bound at the end: index size-1 is the last one allowed.
			if (tempIndex2>=locateList.size()) {
				//判断超过范围
				Toast.makeText(getApplicationContext(), "这是最后一条记录！", Toast.LENGTH_SHORT).show();
			}else{
				this.currIndex++;
				//显示中心点
				showCenterMap(locateList.get(this.currIndex));
				initEvent();
			}
			break;
		}
	}
	
	//显示中心点
	public void showCenterMap(LocationEntity locationBean){
		TextView nick = (TextView) findViewById(R.id.locate_time);
		nick.setText("时　间："+locationBean.getLocateTime());
		// 坐标
		TextView jwStr = (TextView) findViewById(R.id.locate_jw);
		jwStr.setText("经纬度："+locationBean.getLongitude()+","+locationBean.getLatitude());
		// 地点
		TextView detail = (TextView) findViewById(R.id.locate_addr);
		detail.setText("地　址："+locationBean.getLocateInfo());
		// Earlier markers are removed so only the current record is marked.
		mMapView.getOverlays().clear();
		// 设置中心点
		GeoPoint point = new GeoPoint(
				(int) (locationBean.getLatitude() * 1E6), (int) (locationBean
						.getLongitude() * 1E6));
		// GeoPoint takes integer micro-degrees, latitude first: latitude 39.915 becomes 39915000,
		// and the cast drops digits past the sixth decimal.
		mMapController.setCenter(point);

		// 覆盖物信息
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		LocationData locData = new LocationData();
		locData.latitude = locationBean.getLatitude();
		locData.longitude = locationBean.getLongitude();
		locData.direction = 2.0f;
		myLocationOverlay.setData(locData);
		// 把覆盖物信息设置到地图相应图层上
		mMapView.getOverlays().add(myLocationOverlay);
		// Redraws the map so the new overlay shows before the camera animates to the point.
		mMapView.refresh();
		// 把当前中心点移动到定位点
		mMapView.getController().animateTo(point);
		// 提示定位信息
		Toast.makeText(getApplicationContext(), "当前位置：" + locationBean.getLocateInfo(),
				Toast.LENGTH_SHORT).show();

	}
	
}
