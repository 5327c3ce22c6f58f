/*
 * Lets the user change the password after passing a four-character picture check generated on the
 * device. init draws the first check, and tapping the CheckView replaces its characters,
 * interference lines and positions before redrawing it. Confirm compares the typed text with
 * checkNum through CheckGetUtil.checkNum, then requires both new-password fields to match after
 * trimming, and only then calls submit. submit posts the old and new passwords to update_pwd.json
 * and reports the result in a dialog or in the err_msg panel.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.CheckView;
import com.example.hikvision.utils.CheckGetUtil;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DisplayUtil;
import com.example.hikvision.utils.SomeUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends ActivityBase implements View.OnClickListener {
	private EditText et_new1, et_new2, et_old;
	private EditText et_checknum; // 验证码的那个编辑框
	private CheckView myCheckView; // 验证码是的那个图片
	/**
	 * Replaced by RandomNum on each refresh; confirm compares against the current value, so an
	 * answer typed for an earlier picture fails after a tap.
	 */
	private String[] checkNum = { "", "", "", "" }; // 验证码(四个)
	/**
	 * One position per character; the array is filled in place and handed to the view again after
	 * each refresh.
	 */
	private int[] postion = { 0, 0, 0, 0 }; // 验证码的位置
	private List<int[]> checkLinelist = new LinkedList<int[]>(); // 干扰线
	private CheckGetUtil checkGetUtil;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modify_password);
		init();
	}
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.modify_password, null);
		TitleManager tm = new TitleManager(this, TitleManager.NavType.productDetail, null, null);
		tm.setText("修改密码");
		myCheckView = (CheckView) findViewById(R.id.checkview);
		et_new1 = (EditText) findViewById(R.id.new_password1);
		et_new2 = (EditText) findViewById(R.id.new_password2);
		et_old = (EditText) findViewById(R.id.old_password);
		et_checknum = (EditText) findViewById(R.id.check_num);
		findViewById(R.id.confirm).setOnClickListener(this);
		myCheckView.setOnClickListener(this);
		checkGetUtil = new CheckGetUtil();
		checkNum = checkGetUtil.RandomNum(4);
		for (int i = 0; i < 4; i++) {
			// The first lines are sized from 25 and 85 dip; a refresh passes the view's measured
			// getHeight and getWidth in the same argument order instead.
			checkLinelist.add(CheckGetUtil.getLine(DisplayUtil.dip2px(this, 25), DisplayUtil.dip2px(this, 85)));
		}
		// 获取4组随机位置
		for (int i = 0; i < 4; i++) {
			postion[i] = CheckGetUtil.getPositon(DisplayUtil.dip2px(this, 27));
		}
		myCheckView.setPostion(postion); // 设置验证码数字位置
		myCheckView.setCheckNum(checkNum); // 设置验证码数字
		myCheckView.setCheckLine(checkLinelist);// 设置干扰线
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:

			if (CheckGetUtil.checkNum(et_checknum.getText().toString().trim(), checkNum)) {
				if (et_new1.getText().toString().trim().equals(et_new2.getText().toString().trim())) {
					submit();
				}else{
					Toast.makeText(this, "两次密码输入不同", Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(this, "请检查验证码", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.checkview:
			// Clearing first keeps the list at four lines; otherwise each tap would add four more.
			checkLinelist.clear();
			checkNum = checkGetUtil.RandomNum(4); // 获取验证码
			// 获取4条干扰线
			for (int i = 0; i < 4; i++) {
				checkLinelist.add(CheckGetUtil.getLine(myCheckView.getHeight(), myCheckView.getWidth()));
			}
			// 获取4组随机位置
			for (int i = 0; i < 4; i++) {
				postion[i] = CheckGetUtil.getPositon(DisplayUtil.dip2px(this, 27));
			}
			myCheckView.setPostion(postion); // 设置验证码数字位置
			myCheckView.setCheckLine(checkLinelist);
			myCheckView.setCheckNum(checkNum);
			// The new values are set before invaliChenkNum so that the redraw uses them.
			myCheckView.invaliChenkNum();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private void submit() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);

		UrlRequestManager urm = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_user) + "update_pwd.json";
		// beforeRequest hides the error panel and shows the progress bar, and both onGetData and
		// onError hide the bar again. Success shows a dialog whose button closes the screen, a
		// non-zero errcode shows errmsg in a dialog, and a network error or missing key shows
		// err_msg.
		UrlRequestBean urlbean = new UrlRequestBean(ModifyPasswordActivity.this, url, new UrlRequestBean.Options() {

			@Override
			public void onGetData(JSONObject data) {
				
				final DialogDiy dd = new DialogDiy();
				
				
				tishiBar.setVisibility(View.GONE);
				
				try {
					if (data.getString("errcode").equals("0")) {
						dd.showNormalDialog(ModifyPasswordActivity.this, "修改成功", null, null, null,new DialogDiy.MyDialogOnClickListener() {
							
									@Override
									public void onClick(View view) {
										ModifyPasswordActivity.this.finish();
									}
								});
						
					} else {
							dd.showNormalDialog(ModifyPasswordActivity.this, data.getString("errmsg"), null, null, null,null);
					}
				} catch (JSONException e) {
					errMsg.setVisibility(View.VISIBLE);
					
				}
			}

			@Override
			public void onError() {
				
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeRequest() {
				
				errMsg.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);

			}
		});
		urlbean.addKeyValuePair("pwdOld", et_old.getText().toString().trim());
		// The new password comes from the second field, which matches the first after trimming
		// because onClick checked them before calling submit.
		urlbean.addKeyValuePair("pwdNew", et_new2.getText().toString().trim());
		urm.addRequest(urlbean);
		urm.begin();
	}
}
