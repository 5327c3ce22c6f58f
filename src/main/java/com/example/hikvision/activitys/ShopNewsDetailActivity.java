/*
 * Fetches one news topic by id and shows its date, title and HTML body. actionStart puts the id
 * and a gtype into the Intent, and myOnCreate reads them back. init then sets up the views, and
 * loadData sends a request whose callbacks switch between the progress bar, the error layout and
 * the filled-in content. The error layout reruns loadData when tapped, so a failed load can be
 * retried.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 商城新闻详情 */
public class ShopNewsDetailActivity extends ActivityBase {

	private WebView wb_content;
	private TextView tv_time;
	private TextView tv_title;
	private String id;
	private int mgtype = 1;
	/**
	 * gtype chooses the base URL in loadData (2 selects json_shop_home2), and id is sent as the
	 * request's "id" parameter.
	 */
	public static void actionStart(Context context, int gtype, String id) {
		Intent intent = new Intent(context, ShopNewsDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("gtype", gtype);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		// 设置视图
		setContentView(R.layout.newsdatail);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("活动详情");
		id = getIntent().getStringExtra("id");
		// A missing gtype extra falls back to 1, the json_shop_home endpoint; a missing id extra
		// leaves id null.
		mgtype = getIntent().getIntExtra("gtype", 1);
		// init has to run before loadData, because the request callbacks write into tv_time,
		// wb_content and tv_title.
		init();
		loadData();
	}

	private void init() {
		tv_time = (TextView) findViewById(R.id.time);
		wb_content = (WebView) findViewById(R.id.content);
		tv_title = (TextView) findViewById(R.id.title);
		wb_content.setWebChromeClient(new WebChromeClient());
		wb_content.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// x轴 禁用
		wb_content.setHorizontalScrollBarEnabled(false);
		wb_content.setHorizontalScrollbarOverlay(true);

		WebSettings wSet = wb_content.getSettings();// 获得属性

		wSet.setJavaScriptEnabled(true);// 设置支持js语言
		wSet.setSupportZoom(true);
	}

	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		// The listener is set again on every call, and a tap repeats the whole request with the
		// same id and gtype.
		errMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// Any gtype other than 1 or 2 keeps this default, so gtype 3 behaves like 1 and requests
		// json_shop_home + "topic.json".
		String url = SomeUtils.getUrl(R.string.json_shop_home) + "topic.json";
		if (mgtype == 1) {
			url = SomeUtils.getUrl(R.string.json_shop_home) + "topic.json";
		} else if (mgtype == 2) {
			url = SomeUtils.getUrl(R.string.json_shop_home2) + "topic.json";
		}
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						tishiBar.setVisibility(View.VISIBLE);
						errMsg.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
					}

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							// Only errcode "0" fills the views; any other code only hides the
							// spinner and leaves the screen as it was.
							if (json.getString("errcode").equals("0")) {
								JSONObject jo = json.getJSONObject("topic");
								tv_time.setText(jo.getString("dateStr"));
								// The server's HTML fragment is wrapped in a body with a #f6f6f6
								// background and loaded as UTF-8 text/html with no base URL.
								String html = "<body style=\"background-color:#f6f6f6\">"
										+ jo.getString("content") + "</body>";
								wb_content.loadDataWithBaseURL(null, html,
										"text/html", "UTF-8", null);
								tv_title.setText(jo.getString("title"));

							}
						} catch (JSONException e) {
							// A missing key or a wrongly typed value in the response shows the
							// error layout, which can be tapped to retry.
							e.printStackTrace();
							errMsg.setVisibility(View.VISIBLE);
						}

					}
				});
		urlbean.addKeyValuePair("id", id);
		// The request is queued on the shared UrlRequestManager instance and only starts when
		// begin is called.
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}
