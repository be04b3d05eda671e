/*
 * Shows an agreement text passed in by the launching intent and lets the user accept or decline
 * it. Accepting starts IntervalLocateService through the application context, opens MainActivity
 * and finishes this screen. Declining shows a long toast and finishes without starting anything.
 */
package com.lantemex.server.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantemex.server.R;
import com.lantemex.server.services.IntervalLocateService;

public class PermissionActivity extends Activity {

	/**
	 * Both buttons stay null until onCreate looks them up from the inflated layout.
	 */
	public Button ok = null;
	public Button cancel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		ok = (Button) findViewById(R.id.permitAccess);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The service is started with the application context, so the start does not
				// depend on this activity, which finishes right after.
				Intent intervalLocateService = new Intent(
						PermissionActivity.this.getApplicationContext(),
						IntervalLocateService.class);
				// 启动服务
				PermissionActivity.this.getApplicationContext().startService(
						intervalLocateService);
				Intent toMainIntent = new Intent();
				toMainIntent.setClass(PermissionActivity.this.getBaseContext(),
						MainActivity.class);
				PermissionActivity.this.startActivity(toMainIntent);
				// Finishing removes the agreement screen from the back stack, so Back from
				// MainActivity does not return to it.
				PermissionActivity.this.finish();
			}
		});
		cancel = (Button) findViewById(R.id.permitcancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(PermissionActivity.this.getBaseContext(),
						"退出程序！！", Toast.LENGTH_LONG).show();
				// The service is never started on this path.
				PermissionActivity.this.finish();
			}
		});
		TextView agreement = (TextView) findViewById(R.id.agreement);

		// The displayed text comes from the "context" extra of the starting intent, so every
		// caller must supply that extra.
		Bundle bundle = getIntent().getExtras();
		agreement.setText(bundle.getString("context"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dd, menu);
		return true;
	}

}
