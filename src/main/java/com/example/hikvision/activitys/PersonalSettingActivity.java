/*
 * Settings screen that shows the app version and the image cache size. Taps open the update screen
 * or the profile screen, confirm a logout, clear the image cache, or toggle push notifications.
 * The toggle is stored in the "client_preferences" SharedPreferences under
 * SETTINGS_NOTIFICATION_ENABLED, which counts as on when unset. The button image follows that
 * value both in init and after each toggle. The cache-size label is computed from the
 * imageloader/HIKVISION cache directory, in onResume and again right after a clear.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DataCleanManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy.MyDialogOnClickListener;
import com.example.hikvision.utils.VersionUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 个人中心---设置页面
 */
public class PersonalSettingActivity extends ActivityBase implements
		OnClickListener {
	private TextView tv_cachsize;
	/**
	 * Must be assigned before isNotificationEnabled is called, because that method reads through
	 * this field; init assigns it just before the first check.
	 */
	private SharedPreferences sharedPrefs;
	private ImageView pn_btn;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.set_list);
		init();
	}

	private void init() {
		new TitleManager(PersonalSettingActivity.this,
				TitleManager.NavType.productDetail, null, null).setText("个人设置");

		findViewById(R.id.check_updata).setOnClickListener(this);
		findViewById(R.id.personal_data).setOnClickListener(this);
		findViewById(R.id.cleancach).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
		((TextView) findViewById(R.id.set_version)).setText("当前版本 : "
				+ VersionUtils.getVersion(this));
		tv_cachsize = (TextView) findViewById(R.id.cachsize);
		sharedPrefs = getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
		// The icon is set from the stored value here and again in PushNotificationBtn after each
		// change; set1 means on and set_close means off.
		pn_btn = (ImageView) findViewById(R.id.pn_btn);
		if (isNotificationEnabled()) {
			pn_btn.setImageResource(R.drawable.set1);
		} else {
			pn_btn.setImageResource(R.drawable.set_close);
		}
		pn_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:// 退出当前账号
			DialogDiy dd = new DialogDiy();
			// Buttons and listeners are passed in the same order: the first, "取消", does nothing,
			// and the second, "确定", sends the user to login.
			dd.showNormalDialog(this, "是否退出账号", "取消", "确定",
					new MyDialogOnClickListener() {// 取消

						@Override
						public void onClick(View v) {

						}
					}, new MyDialogOnClickListener() {// 确定

						@Override
						public void onClick(View v) {

							new CanGoToLoginActivity()
									.goToLoginActivity(PersonalSettingActivity.this);
						}
					});

			break;
		case R.id.check_updata:// 检查更新

			Intent intent = new Intent(this, UpgradeActivity.class);
			startActivity(intent);

			break;
		case R.id.personal_data:// 个人信息
			Intent intent1 = new Intent(this, MyInformationActivity.class);
			startActivity(intent1);
			break;

		case R.id.pn_btn:
			PushNotificationBtn();
			break;
		case R.id.cleancach:// 清除缓存
			DialogDiy dialogDiy = new DialogDiy();
			// Here the confirm label comes first, so the first listener does the clearing; the
			// second, "取消", does nothing.
			dialogDiy.showNormalDialog(this, "确定清除缓存吗", "确定", "取消",
					new MyDialogOnClickListener() {

						@Override
						public void onClick(View v) {
							DataCleanManager
									.deleteDir(StorageUtils
											.getOwnCacheDirectory(
													getApplicationContext(),
													"imageloader/HIKVISION"));
							// The size is read again after the delete, so the label shows what is
							// left in the directory rather than the old figure.
							tv_cachsize
									.setText(DataCleanManager
											.getTotalCacheSize(StorageUtils
													.getOwnCacheDirectory(
															getApplicationContext(),
															"imageloader/HIKVISION")));
							Toast.makeText(PersonalSettingActivity.this,
									"清除成功", Toast.LENGTH_SHORT).show();
						}

					}, new MyDialogOnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

			break;

		default:

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on each resume, so the label catches cache growth while the user was on other
		// screens.
		tv_cachsize.setText(DataCleanManager
				.getTotalCacheSize(StorageUtils.getOwnCacheDirectory(
						getApplicationContext(), "imageloader/HIKVISION")));
	}

	/**
	 * 设置推送按钮
	 */
	private void PushNotificationBtn() {
		// Writes the negation of the current value. For example, if the key is unset it reads as
		// true, so false is stored and set_close is shown.
		boolean isEnable = true;
		if (isNotificationEnabled()) {
			isEnable = false;
		}
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", isEnable);
		// commit() writes synchronously, so a following isNotificationEnabled call already sees
		// the new value.
		editor.commit();
		if (isEnable) {
			pn_btn.setImageResource(R.drawable.set1);
		} else {
			pn_btn.setImageResource(R.drawable.set_close);

		}
	}

	/**
	 * 判断推送是否开启
	 * 
	 * @return
	 */
	private boolean isNotificationEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
	}

}
