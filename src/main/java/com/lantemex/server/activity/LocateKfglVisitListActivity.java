/*
 * Shows one customer visit read-only and offers the next step for it. onCreate reads the
 * "customer" and "visitBean" extras, binds the views in initView and fills them once in initEvent,
 * picking the layout from the visit status. The main button opens LocateKfglVisitActivity to start
 * or end the visit, and the detail button opens LocateKfglLogActivity, both with the same two
 * extras. The views are filled only in onCreate, so coming back via onResume shows the values the
 * screen opened with.
 */
package com.lantemex.server.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.CustomerBean;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.VisitBean;

public class LocateKfglVisitListActivity extends AActivitySupport implements
		View.OnClickListener {
	private int currPage = 1;
	private CustomerBean customerBean = null;
	private VisitBean visitBean = null;

	// 拜访计划信息
	TextView visit_names = null;
	TextView visit_title = null;
	TextView visit_big_remark = null;
	TextView visit_time = null;
	TextView visit_addr = null;
	TextView visit_remark = null;

	// 签退信息
	TextView visit_over_time = null;
	TextView visit_over_addr = null;
	TextView visit_over_remark = null;
	TextView customerName = null;
	LinearLayout loadEnd = null;
	LinearLayout loadStart = null;
	Button loginin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_kfgl_visit_list);
		customerBean = (CustomerBean) this.getIntent().getSerializableExtra(
				"customer");
		visitBean = (VisitBean) this.getIntent().getSerializableExtra(
				"visitBean");
		this.initView();
		// initView must run first, because initEvent writes into the views it binds.
		this.initEvent();

	}

	public void onBackPressed() {
		super.onBackPressed();
	};

	protected void onResume() {
		super.onResume();
		this.initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_locate_qdkq, menu);
		return true;
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
	}

	@Override
	public void initEvent() {
		// A null or empty visit name list falls back to the customer's contact.
		if (visitBean.getVisitNames() == null
				|| visitBean.getVisitNames().equals("")) {
			visit_names.setText(customerBean.getContact());
		} else {
			visit_names.setText(visitBean.getVisitNames());
		}
		visit_title.setText(visitBean.getTitle());
		visit_big_remark.setText(visitBean.getRemark());
		visit_time.setText(visitBean.getVisitTime());
		visit_addr.setText(visitBean.getLocateInfo());
		visit_remark.setText(visitBean.getVisitRemark());

		visit_over_time.setText(visitBean.getVisitOverTime());
		visit_over_addr.setText(visitBean.getOverlocateInfo());
		visit_over_remark.setText(visitBean.getVisitOverRemark());

		customerName.setText(customerBean.getName());
		// Status 0 hides both the start and end sections and offers starting the visit; status 1
		// shows the start section and offers ending it.
		if (visitBean.getStatus() == 0) {
			loadStart.setVisibility(View.GONE);
			loadEnd.setVisibility(View.GONE);
			loginin.setText("开始拜访客户");
		} else if (visitBean.getStatus() == 1) {
			loadStart.setVisibility(View.VISIBLE);
			loadEnd.setVisibility(View.GONE);
			loginin.setText("结束拜访客户");
		} else {
			// Any status other than 0 or 1 shows both sections and hides the button, so no further
			// report can be started from here.
			loadStart.setVisibility(View.VISIBLE);
			loadEnd.setVisibility(View.VISIBLE);
			loginin.setVisibility(View.GONE);
		}
	}

	@Override
	public void initView() {
		this.visit_names = (TextView) this.findViewById(R.id.visit_names);
		this.visit_title = (TextView) this.findViewById(R.id.visit_title);
		this.visit_big_remark = (TextView) this
				.findViewById(R.id.visit_big_remark);
		this.visit_time = (TextView) this.findViewById(R.id.visit_time);
		this.visit_addr = (TextView) this.findViewById(R.id.visit_addr);
		this.visit_remark = (TextView) this.findViewById(R.id.visit_remark);

		this.visit_over_time = (TextView) this
				.findViewById(R.id.visit_over_time);
		this.visit_over_addr = (TextView) this
				.findViewById(R.id.visit_over_addr);
		this.visit_over_remark = (TextView) this
				.findViewById(R.id.visit_over_remark);
		loadEnd = (LinearLayout) this.findViewById(R.id.loadEnd);
		loadStart = (LinearLayout) this.findViewById(R.id.loadStart);
		loginin = (Button) this.findViewById(R.id.loginin);
		this.customerName = (TextView) this.findViewById(R.id.customer_name);

	}

	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// One intent serves both cases; each case puts the same customer and visit extras before
		// setting the target screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ui_kfgl_detail_btn:
			intent.putExtra("customer", customerBean);
			intent.putExtra("visitBean", visitBean);
			intent.setClass(this, LocateKfglLogActivity.class);
			startActivity(intent);

			break;
		case R.id.loginin:
			intent.putExtra("customer", customerBean);
			intent.putExtra("visitBean", visitBean);
			// The visit screen starts a location report as soon as it opens, so this tap alone
			// begins the upload.
			intent.setClass(this, LocateKfglVisitActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}
	}
}
