/*
 * Shows the installed version and, on button tap, asks UpdateManager to check for an update,
 * giving it this screen's progress bar.
 */
package com.example.hikvision.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UpdateManager;
import com.example.hikvision.utils.VersionUtils;

public class UpgradeActivity extends ActivityBase{

	@Override
	public void myOnCreate(Bundle Bundle) {
		setContentView(R.layout.upgrade);
		new TitleManager(UpgradeActivity.this,TitleManager.NavType.normal,null,null).setText("关于示例经销商平台");
		
		// Final so the click listener can pass it to checkUpdate.
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
		TextView nwGrade = (TextView) findViewById(R.id.now_grade);
		nwGrade.setText("当前版本 : " + VersionUtils.getVersion(this));
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateManager manager = new UpdateManager(UpgradeActivity.this);
				manager.checkUpdate(tishiBar, null, false);
			}
		});
	}
}
