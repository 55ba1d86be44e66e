/*
 * Shows a read-only detail page for one TbIntegral record passed in as a serializable extra.
 * initView binds the widgets first, then fillData copies the record's fields into them. Records
 * created by a manager show the manager notice instead of the certifier row.
 */
package com.valravia.view.integral;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valravia.R;
import com.valravia.domain.TbIntegral;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

public class IntegralApplyDetailActivity extends BaseActivity {

	private ItemBarWidget ibwRule;
	private ItemBarWidget ibwEventTime;
	private ItemBarWidget ibwCertifier;
	private ItemBarWidget ibwPoint;
	private ItemBarWidget ibwApplyTime;
	private ItemBarWidget ibwHandler;
	private ItemBarWidget ibwDealTime;
	private TextView tvManager;
	private TextView tvApplicant;
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_apply_detail);
		initView();

		fillData();
	}

	public void initView() {
		TopBarWidget tBarWidget = (TopBarWidget) findViewById(R.id.tbw_integral_apply_detail);
		tBarWidget.setBackButton(this);

		ibwRule = (ItemBarWidget) findViewById(R.id.ibw_rule_integral_apply_detail);
		ibwEventTime = (ItemBarWidget) findViewById(R.id.ibw_event_time_integral_apply_detail);
		ibwCertifier = (ItemBarWidget) findViewById(R.id.ibw_certifier_integral_apply_detail);
		ibwPoint = (ItemBarWidget) findViewById(R.id.ibw_point_integral_apply_detail);
		ibwApplyTime = (ItemBarWidget) findViewById(R.id.ibw_apply_time_integral_apply_detail);
		ibwHandler = (ItemBarWidget) findViewById(R.id.ibw_handler_integral_apply_detail);
		ibwDealTime = (ItemBarWidget) findViewById(R.id.ibw_dealTime_integral_apply_detail);

		tvManager = (TextView) findViewById(R.id.tv_manager_integral_apply_detail);
		tvApplicant = (TextView) findViewById(R.id.tv_applicant_integral_apply_detail);
		tvContent = (TextView) findViewById(R.id.tv_content_integral_apply_detail);
	}

	private void fillData() {
		// The record must be present under this extra key; every following line reads from it.
		TbIntegral integral = (TbIntegral) getIntent().getSerializableExtra("IntegralPersonDetailActivity");
		// 隐藏证明人,显示后台提示 申请人
		if (integral.isManagerApply()) {
			tvManager.setVisibility(View.VISIBLE);
			ibwCertifier.setVisibility(View.GONE);
		}
		// The certifier is filled even when its row is hidden.
		ibwCertifier.setContent(integral.getCertifier());
		ibwPoint.setContent(String.valueOf(integral.getSumPoint()));
		ibwRule.setContent(integral.getRule());
		ibwEventTime.setContent(integral.getEventTime());
		tvApplicant.setText(integral.getApplicant());
		// Keeps the first 10 characters of the creation timestamp, which is the date part when the
		// timestamp starts as yyyy-MM-dd.
		ibwApplyTime.setContent(integral.getCreatedAt().substring(0, 10));
		ibwHandler.setContent(integral.getHandler());
		// The deal time is the record's last update, cut to the date in the same way.
		ibwDealTime.setContent(integral.getUpdatedAt().substring(0, 10));
		tvContent.setText(integral.getEventContent());
	}

}
