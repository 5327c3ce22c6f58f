/*
 * Hosts the after-sale screen, which has two pages in a ViewPager fed by AfterServiceAdapter, with
 * a RadioGroup serving as tabs. The two controls are kept in step in both directions: checking a
 * radio button moves the pager to page 0 or 1, and swiping to a page checks the matching button.
 * myOnCreate must run initView before initListener and checkDefault, since both use the views that
 * initView looks up.
 */
package com.example.hikvision.aftersale.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.aftersale.adapter.AfterServiceAdapter;
import com.example.hikvision.manager.TitleManager;

/**
 * 售后主界面，包含维修进度和联系我们两个功能。见 adapter 中
 *
 */
public class AfterServiceActivity extends ActivityBase {
	private RadioGroup rgAfterService;
	private RadioButton rbRepairStatus;
	private RadioButton rbContactUs;
	private ViewPager vpAfterService;
	private AfterServiceAdapter adapter;
	
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sale_service_activity);
		initHeader();
		initView();
		initListener();
		checkDefault();
	}
	
	private void initHeader() {
		titleManager = new TitleManager(this, TitleManager.NavType.newsList, null, null);
		titleManager.setText(getString(R.string.after_sale));
	}

	private void initView() {
		rgAfterService = (RadioGroup)findViewById(R.id.rg_after_service);
		rbRepairStatus = (RadioButton)findViewById(R.id.rb_repair_status);
		rbContactUs = (RadioButton)findViewById(R.id.rb_contact_us);
		vpAfterService = (ViewPager)findViewById(R.id.vp_after_service);
		
		adapter = new AfterServiceAdapter(this, getSupportFragmentManager());
		vpAfterService.setAdapter(adapter);
		vpAfterService.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) { }
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			// Position 0 maps to repair status and position 1 to contact us. setChecked fires the
			// group listener, which then calls setCurrentItem with the page already being shown.
			@Override
			public void onPageSelected(int position) {
				if (position == 0) { rbRepairStatus.setChecked(true);} 
				else if (position == 1) { rbContactUs.setChecked(true); } 
			}
		});
	}
	/**
	 * Checking the first button fires the group listener, which moves the pager to page 0. The
	 * explicit setCurrentItem(0) covers the case where the button was already checked, because
	 * then no change event fires.
	 */
	private void checkDefault() {
		rbRepairStatus.setChecked(true);
		vpAfterService.setCurrentItem(0);
	}
	
	private void initListener() {
		rgAfterService.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_repair_status:
					vpAfterService.setCurrentItem(0);
					break;
				case R.id.rb_contact_us:
					vpAfterService.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
	}
}
