/*
 * Records a new customer from a form of name, contact, phone, address and remark, plus a Baidu map
 * where the customer's position is picked. Tapping the map drops a marker, writes its longitude
 * and latitude into two text views and starts BaiduAddrTextTask, which turns those coordinates
 * into an address and fills the address fields; showLocate does the same from a located entity.
 * The save button checks the form with checkText and then runs MyTask, which sends the name,
 * contact, phone, address, coordinates and map address in one GET request. The coordinate text
 * views are the state shared by the map, the address lookup and the save, and both tasks reuse one
 * progress dialog.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.base.WqszApplication;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;

import org.json.JSONObject;

public class LocateKfglAddActivity extends AActivitySupport implements
		View.OnClickListener {
	
	private Button addRecord = null;
	EditText kfglName = null;
	EditText kfglContact = null;
	EditText kfglPhone = null;
	EditText kfglAddr = null;
	EditText kfglRemark = null;
	/**
	 * Holds the picked longitude as text; both tasks read it back, and checkText treats it being
	 * empty as no position chosen.
	 */
	TextView kfglLongitude = null;
	TextView kfglLatitude = null;
	TextView mapAddr = null;
	
	SharePreferenceUtil spu = null;
	
	/**
	 * One dialog is shared by the save task and the address task, and each dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog pd = null;
	
	protected MapView mMapView = null;
	protected MapController mMapController = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The map manager is kept on the application object, so it is built and initialized only
		// once and later screens reuse it; this runs before setContentView, which inflates the
		// MapView from the layout.
		WqszApplication app = (WqszApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init(new WqszApplication.MyGeneralListener());
		}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_kfgl_add);
        
        spu = new SharePreferenceUtil(getApplicationContext());
        pd = new ProgressDialog(this);
        
        initView();
        initEvent();
        
        // The touch listener can only be registered after initView has found mMapView.
        mMapView.regMapTouchListner(mapTouchListener);
        locate();
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_locate_xxsbmain, menu);
        return true;
    }
	
	@Override
	public void initEvent() {
		addRecord.setOnClickListener(this);
	}
	
	@Override
	public void initView() {
		addRecord = (Button) findViewById(R.id.addRecord);
		kfglName = (EditText) findViewById(R.id.kfgl_name);
		kfglContact = (EditText) findViewById(R.id.kfgl_contact);
		kfglPhone = (EditText) findViewById(R.id.kfgl_phone);
		kfglAddr = (EditText) findViewById(R.id.kfgl_addr);
		kfglRemark = (EditText) findViewById(R.id.kfgl_remark);
		kfglLongitude = (TextView) findViewById(R.id.kfgl_longitude);
		kfglLatitude = (TextView) findViewById(R.id.kfgl_latitude);
		mapAddr = (TextView) findViewById(R.id.map_addr);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);
	}

	@Override
	public void onClick(View v) {
		// Any click other than kfgl_curr_locate is handled as a save; the locate branch clears old
		// markers first because showLocate only adds an overlay.
		if (v.getId() == R.id.kfgl_curr_locate) {
			mMapView.getOverlays().clear();
			locate();
		} else {
			if (checkText()) {
				pd.setTitle("等待中...");
				pd.setMessage("正在添加记录，请稍等......");
				pd.show();
				new MyTask().execute();
			}
		}
	}
	
	/**
	 * Only the first empty field among name, contact, phone and address is named in the toast. The
	 * position check runs anyway, so an empty name with no map pick shows two toasts and returns
	 * false.
	 */
	public boolean checkText() {
		String tipInfo = "";
		boolean isOk = true;
		if (TextUtils.isEmpty(kfglName.getText())) {
			tipInfo = "客户名称";
			isOk = false;
		} else if (TextUtils.isEmpty(kfglContact.getText())) {
			tipInfo = "联系人员";
			isOk = false;
		} else if (TextUtils.isEmpty(kfglPhone.getText())) {
			tipInfo = "联系电话";
			isOk = false;
		} else if (TextUtils.isEmpty(kfglAddr.getText())) {
			tipInfo = "详细地址";
			isOk = false;
		}
		if (!isOk) {
			Toast.makeText(this, tipInfo + "不能为空!!", Toast.LENGTH_SHORT).show();
		}
		
		if (TextUtils.isEmpty(kfglLongitude.getText())) {
			Toast.makeText(this, "请在地图上标注客户的位置!!", Toast.LENGTH_SHORT).show();
			isOk = false;
		}
		return isOk;
	}
	
	class MyTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			String url = httpUrlManager.addCustomer(getWqszApplication().getHttpResult().getImsi(), 
					kfglName.getText().toString(), kfglContact.getText().toString(), 
					kfglPhone.getText().toString(), kfglAddr.getText().toString(), 
					kfglLongitude.getText().toString(), kfglLatitude.getText().toString(), 
					mapAddr.getText().toString());
			String result = HttpUtil.doGet(url);
			// Success means only that a reply arrived; its body is not inspected.
			return result != null ? true : false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A null response is shown as a failure and the screen stays open for another try.
			pd.dismiss();
			if (!result) {
				Toast.makeText(getApplicationContext(), "添加记录失败，请稍后再试！！", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "添加记录成功！！", Toast.LENGTH_SHORT).show();
			// The screen closes itself after a successful add.
			finish();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Each single tap replaces the marker and the address; double and long taps do nothing.
	 */
	MKMapTouchListener mapTouchListener = new MKMapTouchListener() {  
		
		@Override  
		public void onMapClick(GeoPoint point) {  
		//在此处理地图点击事件：清除覆盖物并标注点击位置
			
			mMapView.getOverlays().clear();
			MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
			LocationData locData = new LocationData();
			
			// E6 values are integer micro-degrees, so a latitudeE6 of 39915000 becomes 39.915;
			// multiplying by 1d makes the division floating-point.
			locData.latitude = point.getLatitudeE6() * 1d / 1000000;
			locData.longitude = point.getLongitudeE6() * 1d / 1000000;
			
			// The coordinates are set before the task starts because BaiduAddrTextTask reads them
			// back from these views.
			kfglLongitude.setText(locData.longitude + "");
			kfglLatitude.setText(locData.latitude + "");
			
			locData.direction = 2.0f;
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			mMapView.refresh();
			// 把地图跳转到该位置处
			mMapView.getController().animateTo(point);
			
			pd.setTitle("等待中...");
			pd.setMessage("正在请求位置信息，请稍等......");
			pd.show();
			
			new BaiduAddrTextTask().execute();
		}  
		
		@Override  
		public void onMapDoubleClick(GeoPoint point) {  
		}  
		
		@Override  
		public void onMapLongClick(GeoPoint point) {  
		}  
	};
	
	class BaiduAddrTextTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String url = httpUrlManager.getAddrByLongLat(kfglLongitude.getText().toString(),
					kfglLatitude.getText().toString(),
					getResources().getString(R.string.baidu_server_key));
			String result = HttpUtil.doGet(url);
			String textAddr = "末得到位置信息";
			// The return in finally always yields textAddr, so a null or short reply, or a parse
			// failure, gives the fallback text rather than an error.
			try {
				try {
					// The response is taken as a fixed 29-character prefix plus one trailing
					// character around the JSON.
					result = result.substring(29);
					result = result.substring(0, result.length() - 1);
					JSONObject obj = new JSONObject(result);
					// Only status 0 yields formatted_address; any other status keeps the fallback
					// text.
					if (obj.getInt("status") == 0) {
						textAddr = obj.getJSONObject("result").getString("formatted_address");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				return textAddr;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// Both the map label and the editable address are overwritten on every pick, with the
			// fallback text too when the lookup failed, so an address the user typed is replaced.
			mapAddr.setText(result);
			kfglAddr.setText(result);
			super.onPostExecute(result);
		}
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		kfglLongitude.setText("" + locationBean.getLongitude());
		kfglLatitude.setText("" + locationBean.getLatitude());
		// GeoPoint takes latitude first, in micro-degrees; the cast truncates, so 39.9150007
		// becomes 39915000.
		GeoPoint point = new GeoPoint((int)(locationBean.getLatitude() * 1000000), 
				(int)(locationBean.getLongitude() * 1000000));
		mMapController.setCenter(point);
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		LocationData locData = new LocationData();
		locData.latitude = locationBean.getLatitude();
		locData.longitude = locationBean.getLongitude();
		locData.direction = 2.0f;
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		// 把地图跳转到该位置处
		mMapView.getController().animateTo(point);
		
		mapAddr.setText(locationBean.getLocateInfo());
		// The located description also prefills the editable address, which the user can still
		// change before saving.
		kfglAddr.setText(locationBean.getLocateInfo());
	}
}
