/*
 * Static company-information screen: actionStart opens it, and myOnCreate sets the shop_info_page
 * layout and the "公司信息" title; nothing is fetched.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.example.hikvision.R;
import com.example.hikvision.manager.TitleManager;

/**
 * 公司信息
 */
public class ShopInfoActivity extends ActivityBase {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ShopInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_info_page);
		((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shop_info_page, null);
		new TitleManager(ShopInfoActivity.this, TitleManager.NavType.normal, null, null).setText("公司信息");
	}

}
