/*
 * Shows the after-sale menu screen: myOnCreate inflates the layout, builds the title bar, looks up
 * eight buttons and registers the activity itself as their click listener. onClick dispatches by
 * view id. The maintain button opens the after-service screen through Redirect, the
 * guarantee-clause button opens a web view with a fixed page address and a localized title packed
 * into a Bundle, and the feedback button opens the feedback screen.
 */
package com.example.hikvision.aftersale.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.aftersale.utils.Redirect;
import com.example.hikvision.manager.TitleManager;

public class AfterService2Activity extends ActivityBase implements View.OnClickListener{
	private Button btnMaintain;
	private Button btnServiceBranch;
	private Button btnGuaranteeClause;
	private Button btnFeedback;
	private Button mSmartLock;
	private Button btnPwdQuery;
	private Button btnUnbindService;
	private Button btn_cal_volume;
	
	
	/**
	 * Order matters here: initView calls findViewById, which can only find the buttons after
	 * setContentView has inflated the layout.
	 */
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.after_service);
		initTitle();
		initView();
	}
	
	/**
	 * 设置title
	 */
	private void initTitle() {
		titleManager = new TitleManager(this, TitleManager.NavType.afterService, null, null);
		titleManager.setText(getString(R.string.after_sale));
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mSmartLock = (Button)findViewById(R.id.smart_lock);
		btnMaintain = (Button)findViewById(R.id.btn_maintain);
		btnServiceBranch = (Button)findViewById(R.id.btn_service_branch);
		btnGuaranteeClause = (Button)findViewById(R.id.btn_guarantee_clause);
		btnFeedback = (Button)findViewById(R.id.btn_feedback);
		btnPwdQuery = (Button)findViewById(R.id.btn_pwd_query);
		btnUnbindService = (Button)findViewById(R.id.btn_unbind_service);
		btn_cal_volume = (Button)findViewById(R.id.btn_cal_volume);
		
		btnMaintain.setOnClickListener(this);
		btnServiceBranch.setOnClickListener(this);
		btnGuaranteeClause.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnPwdQuery.setOnClickListener(this);
		btnUnbindService.setOnClickListener(this);
		btn_cal_volume.setOnClickListener(this);
		mSmartLock.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_maintain:
			Redirect.startAfterService(this);
			break;

		case R.id.btn_guarantee_clause:
			// Both keys are plain string literals here, while ContactUsActivity passes
			// Constants.Bundle keys to the same Redirect.startWebView call.
			Bundle bundle = new Bundle();
			bundle.putString("webview_url", "http://serviceapp.example:8080/appservice/webappandroid/fwcn_b2b.html");
			bundle.putString("webview_title", getString(R.string.guarantee_clause));
			Redirect.startWebView(this, bundle);
			break;
		case R.id.btn_feedback:
			Redirect.startFeedback(this);
			break;
		default:
			break;
		}
		
	}
}
