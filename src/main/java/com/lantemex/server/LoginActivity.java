package com.lantemex.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lantemex.server.activity.LoginSettingActivity;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;

/**
 * Login screen: login runs the IMSI login of the start screen, settings opens the login
 * settings.
 */
public class LoginActivity extends AActivitySupport implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getWqszApplication().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_login_btn:
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			break;
		case R.id.loginsetting:
			startActivity(new Intent(this, LoginSettingActivity.class));
			break;
		}
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
	}
}
