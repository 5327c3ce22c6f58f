/*
 * Lets the user type feedback and submit it to the server. A click first validates the text and
 * rejects empty input or more than 200 characters with a toast. uploadFeedkback then posts the
 * text with the user name stored under "user_name", the device model and the app version code. The
 * screen closes only when the response's errcode is "0"; otherwise it stays open and toasts the
 * server's errmsg or a default message.
 */
package com.example.hikvision.aftersale.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.aftersale.utils.ToastUtils;
import com.example.hikvision.aftersale.utils.URLs;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;

import org.json.JSONObject;

/**
 * @description:用户的反馈意见
 */
public class FeedbackActivity extends ActivityBase{
	private EditText etFeedback;
	private Button btnFeedback;
	
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.feedback);
		initHeader();
		initView();
	}

	private void initHeader() {
		
	}

	private void initView() {
		etFeedback = (EditText)findViewById(R.id.et_feedback);
		btnFeedback = (Button)findViewById(R.id.btn_feedback);
		btnFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedback = etFeedback.getText().toString();
				if (TextUtils.isEmpty(feedback)) {
					ToastUtils.showLong(FeedbackActivity.this, "请输入意见描述");
					return;
				} else if (feedback.length() > 200) {
					ToastUtils.showLong(FeedbackActivity.this, "意见描述长度不能超过200个字");
					return;
				}
				uploadFeedkback(feedback);
			}
		});
	}
	
	/**
	 * 网络上传反馈意见
	 */
	private void uploadFeedkback(String feedback) {
		UrlRequestManager urlRequestManager = UrlRequestManager.Instance;
		String url = URLs.getFeedback();
		UrlRequestBean req = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				
			}

			@Override
			public void onError() {
				ToastUtils.showLong(FeedbackActivity.this, "提交失败，请检查网络");
			}

			@Override
			public void onGetData(JSONObject data) {
				// errcode is compared as a string, so a numeric 0 in the JSON also matches,
				// because optString converts it to "0".
				if ("0".equals(data.optString("errcode"))) {
					ToastUtils.showLong(FeedbackActivity.this, "提交成功");
					finish();
				} else {
					ToastUtils.showLong(FeedbackActivity.this, data.optString("errmsg", "提交失败"));
				}
			}});
		MyApplication mApp = MyApplication.getInstance();
		int versionCode = mApp.getPackageInfo().versionCode;
		String model = mApp.getModel();
		String userName = DButil.getValue(this, "user_name");
		req.addKeyValuePair("feedback", feedback);
		req.addKeyValuePair("userId", userName);
		req.addKeyValuePair("device", model);
		// versionCode is sent as its decimal string; for example, 12 becomes "12".
		req.addKeyValuePair("versionCode", String.valueOf(versionCode));
		urlRequestManager.addRequest(req);
		urlRequestManager.doRequestNonToken(req);		
	}
}
