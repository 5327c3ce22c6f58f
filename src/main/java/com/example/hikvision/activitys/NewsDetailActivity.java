/*
 * Shows one announcement in detail. The id and gtype come from the launching intent, and gtype 0
 * selects one base URL while any other value selects another. topic.json is requested with that
 * id, and the response fills the title, the date text and a WebView that renders the HTML content.
 * The shared progress bar and error layout track the request, and tapping the error layout repeats
 * it.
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

/**
 * 最新公告详情
 * 
 * 
 */
public class NewsDetailActivity extends ActivityBase {
	private TextView tv_title;
	private TextView tv_time; // 发布时间
	private WebView wb_content; // 公告内容
	private String id; // 列表传过来的id
	private int mgtype=0;
	private String mShopurl="";

	/**
	 * The usual way to open this screen; the id is sent as the "id" request parameter and gtype
	 * chooses the base URL.
	 */
	public static void actionStart(Context context,String id, int gtype) {
		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("gtype", gtype);
		context.startActivity(intent);
	}
	
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newsdatail);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("最新公告");
		id = getIntent().getStringExtra("id");
		// A missing extra defaults to 0, the first base URL.
		mgtype = getIntent().getIntExtra("gtype", 0);
		if(mgtype==0){
			mShopurl=SomeUtils.getUrl(R.string.json_new);
		}else{
			mShopurl=SomeUtils.getUrl(R.string.json_new_two);
		}
		init();
		loadData();
	}

	private void init() {
		tv_time = (TextView) findViewById(R.id.time);
		wb_content = (WebView) findViewById(R.id.content);
		tv_title = (TextView) findViewById(R.id.title);
		// JavaScript and zoom are enabled for the rendered announcement HTML.
		wb_content.setWebChromeClient(new WebChromeClient());
		wb_content.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wb_content.setHorizontalScrollBarEnabled(false);
		wb_content.setHorizontalScrollbarOverlay(true);
		WebSettings wSet = wb_content.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
	}
	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		// Retry runs the whole request again with the same id.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = mShopurl+"topic.json";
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
					public void onGetData(JSONObject s) {
						tishiBar.setVisibility(View.GONE);
						try {
							// A non-"0" errcode leaves all three views empty and shows no error.
							if (s.getString("errcode").equals("0")) {
								JSONObject jo = s.getJSONObject("topic");
								tv_time.setText(jo.getString("dateStr"));
								// The content is wrapped in a body with a fixed background colour.
								// A null base URL means relative links in the HTML are not
								// resolved against any server.
								String str = "<body style=\"background-color:#f6f6f6\">"
										+ jo.getString("content")+"</body>";
								wb_content.loadDataWithBaseURL(null, str,
										"text/html", "UTF-8", null);
								tv_title.setText(jo.getString("title"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errMsg.setVisibility(View.VISIBLE);
						}
					}
				});
		// 添加键值对
		urlbean.addKeyValuePair("id", id);
		// The id is added before queuing; if no id extra was given, it is null here.
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}
