package com.lantemex.server.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;

/**
 * Main screen: one entry for each of the app's screens.
 */
public class MainActivity extends AActivitySupport {

	/** IMSI of this phone's SIM, read at start; every login and log URL carries it. */
	public static String IMSI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWqszApplication().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public void onClick(View v) {
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.qdkq:
			screen = LocateQdkqActivity.class;
			break;
		case R.id.xxsb:
			screen = LocateXXSBActivity.class;
			break;
		case R.id.xxcj:
			screen = LocateXXCJActivity.class;
			break;
		case R.id.kfgl:
			screen = LocateKfglActivity.class;
			break;
		case R.id.qjdj:
			screen = LocateQjdjActivity.class;
			break;
		case R.id.cldj:
			screen = LocateCldjActivity.class;
			break;
		case R.id.task_no:
			screen = TaskNOActivity.class;
			break;
		case R.id.task_ok:
			screen = TaskOKActivity.class;
			break;
		case R.id.notice:
			screen = NoticeNoticeActivity.class;
			break;
		case R.id.my_map:
			screen = MyMapActivity.class;
			break;
		case R.id.my_track:
			screen = MyTrackActivity.class;
			break;
		case R.id.menu_close_btn:
			screen = ExitActivity.class;
			break;
		case R.id.loginsetting:
			screen = LoginSettingActivity.class;
			break;
		default:
			// the day track with sign-in/out has no id of its own
			screen = LocateCldjUpActivity.class;
			break;
		}
		startActivity(new Intent(this, screen));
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
