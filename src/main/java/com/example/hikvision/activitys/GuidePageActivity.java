/*
 * A splash screen shows a background for three seconds, then routes the user. When a stored
 * access_token exists and the installed version matches the saved version_code, it opens
 * LoginActivity if isBindMobile is "0", or MainActivity if it is "1". Otherwise it opens
 * LoginActivity.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.StringUtils;

import com.example.hikvision.R;
import com.example.hikvision.db.DButil;
import com.example.hikvision.utils.SharedPrefUtils;
import com.example.hikvision.utils.VersionUtils;

/**
 * 引导页
 *
 */
public class GuidePageActivity extends ActivityBase {

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.guide_page);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.guide_page);
		relativeLayout.setBackgroundResource(R.drawable.guide1); // 设置背景

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String versionCode = VersionUtils.getVersion(GuidePageActivity.this);
				String spVersionCode = SharedPrefUtils.getString("version_code");
				// Both checks must pass; after a version change the user goes to login even when a
				// token is stored.
				if (!StringUtils.isEmpty(DButil.getValue(GuidePageActivity.this, "access_token")) && versionCode.equals(spVersionCode)) { // 已登录且没有安装新的版本
					String isBindMobile = DButil.getValue(GuidePageActivity.this, "isBindMobile");	// 获取是否绑定手机
					if ("0".equals(isBindMobile)) {
						Intent i = new Intent(GuidePageActivity.this, LoginActivity.class);
						startActivity(i);
					} else if ("1".equals(isBindMobile)) {
						Intent i = new Intent(GuidePageActivity.this, MainActivity.class);
						startActivity(i);
						// 参数一为新Activity的进入动画，参数二为当前Activity的退出动画
						overridePendingTransition(R.animator.zoom_in, 0);
					}
					// Runs for any isBindMobile value; if it is neither "0" nor "1", no screen is
					// started and the app just closes this page.
					finish();
				} else { // 未登录或安装了新的版本 跳转登录界面
					Intent i = new Intent(GuidePageActivity.this, LoginActivity.class);
					startActivity(i);
					overridePendingTransition(R.animator.zoom_in, 0);
					finish();
				}

			}
		};
		// The Handler is made on the main thread, so the runnable runs there after 3000 ms.
		new Handler().postDelayed(runnable,3000);
	}

	/**
	 * 重写 终止返回键的使用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user from leaving before the delayed routing runs;
		// other keys behave as normal.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
