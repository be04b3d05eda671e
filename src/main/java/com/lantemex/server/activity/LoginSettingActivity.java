/*
 * Shows and edits the login server settings. init binds the buttons and the four text fields,
 * initView fills those fields from getLoginConfig(), and initEvent wires the buttons. init must
 * run before initView, which writes into the fields that init looks up.
 */
package com.lantemex.server.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantemex.server.LoginActivity;
import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.LoginConfig;

/**
 * 登陆设置 Activity
 * 
 */

public class LoginSettingActivity extends AActivitySupport {
	private Button btn_back = null;// 返回
	private Button btn_save = null;// 保存设置
	private static final String TAG = "LOGIN_SETTING_ACTIVITY";
	private EditText edt_host_ip;
	private EditText edt_host_port;
	private EditText edt_update_ip;
	private EditText edt_update_port;

	private String host_ip;
	private String host_port;
	private String update_ip;
	private String update_port;

	protected static final String Intent = null;

	/**
	 * This default instance is replaced by getLoginConfig() in initView.
	 */
	LoginConfig config = new LoginConfig();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setting);
		// Registers this screen in the application's activity list.
		getWqszApplication().addActivity(this);
		init();
		initView();
		initEvent();
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.ui_loginsetting_back);
		btn_save = (Button) findViewById(R.id.ui_loginsetting_save);
		edt_host_ip = (EditText) findViewById(R.id.ui_server_ip_need);
		edt_host_port = (EditText) findViewById(R.id.ui_server_port_need);
		edt_update_ip = (EditText) findViewById(R.id.ui_update_server_ip_need);
		edt_update_port = (EditText) findViewById(R.id.ui_update_server_port_need);
	}

	@Override
	public void initView() {
		config = getLoginConfig();
		Log.d(TAG, "configLoginConfig getXmppHost is "+ config.getXmppHost());
		edt_host_ip.setText(config.getXmppHost());
		// The ports are objects whose toString is called directly, so a null port in the loaded
		// config would throw here.
		edt_host_port.setText(config.getXmppPort().toString());
		edt_update_ip.setText(config.getUpdateHost());
		edt_update_port.setText(config.getUpdatePort().toString());
	}

	@Override
	public void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button opens LoginActivity through an explicit intent. The shown code
				// does not call finish().
				Intent intent = new Intent();
				intent.setClass(LoginSettingActivity.this, LoginActivity.class);
				startActivity(intent);

				// Called right after startActivity so that this slide animation replaces the
				// default transition.
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);

			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	public void showLocate(LocationEntity locationBean) {

	}
}
