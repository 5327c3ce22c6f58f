/*
 * Placeholder "coming soon" screen: actionStart launches it, and myOnCreate sets the set_ing
 * layout and titles the bar "敬请期待" without loading any data.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.example.hikvision.R;
import com.example.hikvision.manager.TitleManager;

/**
 * 敬请期待
 */
public class SetIngActivity extends ActivityBase {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, SetIngActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.set_ing);
		((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.set_ing,
				null);
		new TitleManager(SetIngActivity.this, TitleManager.NavType.normal, null, null)
		.setText("敬请期待");
	}


}
