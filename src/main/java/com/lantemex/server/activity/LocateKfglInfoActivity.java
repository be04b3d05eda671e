/*
 * Lets the user edit an existing customer passed in the intent under "customer" and send the
 * changes to the server. onCreate makes sure the application-wide map manager exists, then
 * initView fills the form from the customer and centres the map on its stored position, and
 * initEvent wires the submit button. A single map tap writes the tapped coordinates into the
 * longitude and latitude fields and starts BaiduAddrTextTask, which looks up an address for them
 * and writes it into both address fields. Submitting runs checkText, then MyTask sends every field
 * in one GET and on success returns to LocateKfglActivity. Both tasks share the progress dialog
 * pd.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.util.HttpUtil;
import com.lantemex.server.util.SharePreferenceUtil;

import org.json.JSONObject;

public class LocateKfglInfoActivity extends AActivitySupport implements View.OnClickListener{
	private Button addRecord = null;
	EditText kfglName=null;
	EditText kfglContact=null;
	EditText kfglPhone=null;
	EditText kfglAddr=null;
	EditText kfglRemark=null;
	TextView kfglLongitude=null;
	TextView kfglLatitude=null;
	TextView mapAddr=null;
	SharePreferenceUtil spu=null;
	private ProgressDialog pd=null;
	private CustomerBean customerBean=null;
	protected MapView mMapView = null;
	protected MapController mMapController = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//百度地图初始化
        WqszApplication app = (WqszApplication)this.getApplication();
		// The manager lives on the application object, so it is created and initialised only once
		// across screens, and before setContentView inflates the layout's MapView.
		if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new WqszApplication.MyGeneralListener());
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_kfgl_add);
		spu=new SharePreferenceUtil(getApplicationContext());
		pd=new ProgressDialog(this);
		// The customer extra must be present, because initView dereferences it straight away.
		customerBean=(CustomerBean) getIntent().getSerializableExtra("customer");
		// initView must run first, since initEvent and the touch-listener registration below use
		// the views it looks up.
		initView();
		initEvent();
		//注册地图点击监听
		mMapView.regMapTouchListner(mapTouchListener);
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
		addRecord=(Button) findViewById(R.id.addRecord);
		kfglName=(EditText) findViewById(R.id.kfgl_name);
		kfglContact=(EditText) findViewById(R.id.kfgl_contact);
		kfglPhone=(EditText) findViewById(R.id.kfgl_phone);
		kfglAddr=(EditText) findViewById(R.id.kfgl_addr);
		kfglRemark=(EditText) findViewById(R.id.kfgl_remark);
		kfglLongitude=(TextView) findViewById(R.id.kfgl_longitude);
		kfglLatitude=(TextView) findViewById(R.id.kfgl_latitude);
		mapAddr = (TextView)findViewById(R.id.map_addr);
		addRecord.setText("修改记录");
		kfglName.setText(customerBean.getName());
		kfglContact.setText(customerBean.getContact());
		kfglPhone.setText(customerBean.getPhone());
		kfglAddr.setText(customerBean.getAddr());
		kfglRemark.setText(customerBean.getRemark());
		kfglLongitude.setText(customerBean.getLongitude());
		kfglLatitude.setText(customerBean.getLatitude());
		mapAddr.setText(customerBean.getMapAddr());
		
		/**
		 *  生成地图
		 */
		mMapView = (MapView)findViewById(R.id.bmapsView);
		//设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);

		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController = mMapView.getController();
		//设置地图zoom级别
		mMapController.setZoom(15);
		// Parsing the stored coordinates throws on a null or non-numeric value; the catch then
		// leaves the map at its default centre with no marker.
		if(!customerBean.equals("")){
			try {
				showNewLocate(Double.parseDouble(customerBean.getLongitude()), Double.parseDouble(customerBean.getLatitude()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any click other than the current-location view is treated as a submit.
		if(v.getId()==R.id.kfgl_curr_locate){
			mMapView.getOverlays().clear();
			locate();
		}else if(checkText()){
			pd.setTitle("等待中...");
			pd.setMessage("正在修改记录，请稍等......");
			pd.show();
			new MyTask().execute();
		}
	}
	
	/**
	 * Only the first empty field is named, checked in the order name, contact, phone, address. The
	 * position check runs on its own, so with an empty contact and no longitude both toasts appear
	 * and false is returned.
	 */
	public boolean checkText(){
		boolean isOk=true;
		String tipInfo="";
		if(TextUtils.isEmpty(kfglName.getText())){
			tipInfo="客户名称";
			isOk=false;
		}else if(TextUtils.isEmpty(kfglContact.getText())){
			tipInfo="联系人员";
			isOk=false;
		}else if(TextUtils.isEmpty(kfglPhone.getText())){
			tipInfo="联系电话";
			isOk=false;
		}else if(TextUtils.isEmpty(kfglAddr.getText())){
			tipInfo="详细地址";
			isOk=false;
		}
		if(!isOk){
			Toast.makeText(this, tipInfo+"不能为空!!", Toast.LENGTH_SHORT).show();
		}
		if(TextUtils.isEmpty(kfglLongitude.getText())){
			Toast.makeText(this, "请在地图上标注客户的位置!!", Toast.LENGTH_SHORT).show();
			isOk=false;
		}
		return isOk;
	}
	
	/**
	 * 修改记录
	 */
	class MyTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// The EditText values are read on the background thread, and the customer id is sent
			// unchanged from the intent.
			String url=httpUrlManager.editCustomer(getWqszApplication().getHttpResult().getImsi(), 
					kfglName.getText().toString(),
					kfglContact.getText().toString(), 
					kfglPhone.getText().toString(), 
					kfglAddr.getText().toString(),
					customerBean.getId(),
					kfglLongitude.getText().toString(),
					kfglLatitude.getText().toString(),
					mapAddr.getText().toString());
			String result=HttpUtil.doGet(url);
			// Any non-null reply counts as success; its content is not examined.
			return result!=null?true:false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Without a response the failure is shown and the screen stays open with the edits;
			// otherwise the success toast and the return to the list follow.
			pd.dismiss();
			if (!result) {
				Toast.makeText(getApplicationContext(), "修改记录失败，请稍后再试！！", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "修改记录成功！！", Toast.LENGTH_SHORT).show();
			Intent toChatIntent=new Intent(LocateKfglInfoActivity.this,LocateKfglActivity.class);
			// CLEAR_TOP returns to an existing LocateKfglActivity instance and removes the screens
			// above it, and finish closes this one as well.
			toChatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toChatIntent);
			finish();
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void showLocate(LocationEntity locationBean) {
		
		// Unlike showNewLocate and the tap handler, this adds a marker without clearing earlier
		// overlays.
		kfglLongitude.setText(""+locationBean.getLongitude());
		kfglLatitude.setText(""+locationBean.getLatitude());

		//定位结果显示
		GeoPoint point=new GeoPoint((int)(locationBean.getLatitude() *1e6), (int)(locationBean.getLongitude() *1e6));
		mMapController.setCenter(point);
		
		//获取自己的位置
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		//储存当前手机GPS信息
		LocationData locData = new LocationData();
		//设置手机当前的经纬度
		locData.latitude=locationBean.getLatitude();//设置定位数据的纬度
		locData.longitude=locationBean.getLongitude(); //设置定位数据的经度
		//设置手机当前的方向
		locData.direction=2;
		//设置我的位置标示点
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		//刷新地图
		mMapView.refresh();
	    //动画移至当前位置
		mMapView.getController().animateTo(point);
		
		// The located address overwrites both the map address and the user-editable address.
		mapAddr.setText(locationBean.getLocateInfo());
		kfglAddr.setText(locationBean.getLocateInfo());
	}

	/**
	 * Longitude comes first here, but GeoPoint expects latitude first. The coordinates are written
	 * back to the fields as Double strings, so a stored "116.40" is shown as "116.4".
	 */
	public void showNewLocate(double longitude, double latitude) {
		GeoPoint point=new GeoPoint((int)(latitude *1e6), (int)(longitude *1e6));
		mMapController.setCenter(point);
		mMapView.getOverlays().clear();
		//获取自己的位置
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		//储存当前手机GPS信息
		LocationData locData = new LocationData();
		//设置手机当前的经纬度
		locData.latitude=latitude;//设置定位数据的纬度
		locData.longitude=longitude; //设置定位数据的经度
		kfglLongitude.setText(locData.longitude+"");
		kfglLatitude.setText(locData.latitude+"");
		//设置手机当前的方向
		locData.direction=2;
		//设置我的位置标示点
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		//刷新地图
		mMapView.refresh();
		//动画移至当前位置
		mMapView.getController().animateTo(point);
	}
	
	/**
	 * Only single taps act; double and long taps are ignored.
	 */
	MKMapTouchListener mapTouchListener = new MKMapTouchListener(){

		@Override
		public void onMapClick(GeoPoint location) {
			//清除图层
			mMapView.getOverlays().clear();
			MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
			LocationData locData = new LocationData();
			//设置手机当前的经纬度
			locData.latitude=location.getLatitudeE6()/1E6;//设置定位数据的纬度
			locData.longitude=location.getLongitudeE6()/1E6; //设置定位数据的经度

			kfglLongitude.setText(locData.longitude+"");
			kfglLatitude.setText(locData.latitude+"");
			//设置手机当前的方向
			locData.direction=2;
			//设置我的位置标示点
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			//刷新地图
			mMapView.refresh();
			//动画移至当前位置
			mMapView.getController().animateTo(location);
			
			pd.setTitle("等待中...");
			pd.setMessage("正在请求位置信息，请稍等......");
			pd.show();
			// The task reads the coordinate fields set just above, and pd stays open until its
			// onPostExecute.
			new BaiduAddrTextTask().execute();
		}

		@Override
		public void onMapDoubleClick(GeoPoint location) {
		}

		@Override
		public void onMapLongClick(GeoPoint location) {
		}
		
	};
	
	/**
	 * 获取地址文本
	 */
	class BaiduAddrTextTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			JSONObject obj;
			// This fallback is returned when there is no reply, the reply is too short, the status
			// is non-zero or parsing fails.
			String addr = "\u672b\u5f97\u5230\u4f4d\u7f6e\u4fe1\u606f";
			String url = httpUrlManager.getAddrByLongLat(kfglLongitude.getText().toString(), kfglLatitude.getText().toString(), getResources().getString(R.string.baidu_server_key));
			String response = HttpUtil.doGet(url);
			// The first 29 characters and the last character are dropped before parsing. A
			// 31-character reply leaves a single character, which fails to parse and keeps the
			// fallback.
			if(response != null && response.length() > 29){
				//去掉返回内容的前缀和末尾字符
				String result = response.substring(29);
				result = result.substring(0, result.length()-1);
				try {
					obj = new JSONObject(result);
					// Only status 0 leads to reading result.formatted_address.
					if(obj.getInt("status") == 0){
						obj = obj.getJSONObject("result");
						addr = obj.getString("formatted_address");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return addr;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// The result is never null, so both fields always get text.
			mapAddr.setText(result);
			kfglAddr.setText(result);
			super.onPostExecute(result);
		}
		
	}
}
