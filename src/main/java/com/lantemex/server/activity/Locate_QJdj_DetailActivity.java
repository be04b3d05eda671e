/*
 * Shows one leave record, passed in the intent as the serializable extra "offwork": its time and
 * reason, and its approval status, time and remark.
 */
package com.lantemex.server.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.entity.OffWorkBean;

public class Locate_QJdj_DetailActivity extends AActivitySupport implements View.OnClickListener{

	private OffWorkBean offWorkBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_qjdj_detail);

		// Read before initView, which uses it for every field it fills.
		offWorkBean = (OffWorkBean)getIntent().getSerializableExtra("offwork");

		initView();
		initEvent();	
		
	}


	@Override
	public void initView() {
		
		((TextView) findViewById(R.id.off_timeslot)).setText("请假时间："+offWorkBean.getsTime());
		((TextView) findViewById(R.id.off_reson)).setText("请假原因："+offWorkBean.getReason());


		// Status 0 shows as not yet approved and hides both approval rows; 1 shows as approved and
		// any other value as rejected, with the approval time and remark filled in. The approval
		// button row is hidden in both branches.
		if(offWorkBean.getApproveStatus()==0){
			findViewById(R.id.approve_line).setVisibility(View.GONE);
			findViewById(R.id.approve_but_line).setVisibility(View.GONE);
			((TextView) findViewById(R.id.approve_status)).setText("审批类型：未审批");
		}else{
		((TextView) findViewById(R.id.approve_status)).setText("审批类型："+(offWorkBean.getApproveStatus()==1?"审批通过":"审批不通过"));
		
		((TextView) findViewById(R.id.approve_time)).setText("审批时间："+offWorkBean.getApproveTime());
		((TextView) findViewById(R.id.approve_msg)).setText("审批意见："+offWorkBean.getApproveRemark());
		
		findViewById(R.id.approve_but_line).setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void showLocate(LocationEntity locationBean) {
		
		
	}

	@Override
	public void onClick(View v) {
		
	}
	

}
