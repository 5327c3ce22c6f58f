/*
 * Shows the company "about" text as HTML in a WebView. actionStart passes gtype, and myOnCreate
 * stores it before init hides the title and time bar and configures the WebView. loadData then
 * picks the base URL from gtype and fetches about.json. When errcode is "0", it wraps
 * about.content in a grey-background body and loads it. Tapping the error layout repeats the
 * request.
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

/*
 * 公司信息详情 
 * */
public class ShopInfoDetailActivity extends ActivityBase {
	private WebView wb_content;
	private TextView tv_title;
	private TextView tv_time;
	private String id;
	/**
	 * Selects the base URL: 1 uses json_shop_home, 2 uses json_shop_home2; a missing extra also
	 * yields 1.
	 */
	private int mgtype = 1;

	public static void actionStart(Context context, int gtype) {
		Intent intent = new Intent(context, ShopInfoDetailActivity.class);
		intent.putExtra("gtype", gtype);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newsdatail);
		new TitleManager(ShopInfoDetailActivity.this, TitleManager.NavType.normal, null, null).setText("公司信息");
		id = this.getIntent().getStringExtra("id");
		mgtype = this.getIntent().getIntExtra("gtype", 1);
		init();
		loadData();

	}

	private void init() {
		tv_time = (TextView) findViewById(R.id.time);
		wb_content = (WebView) findViewById(R.id.content);
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setVisibility(View.GONE);
		findViewById(R.id.timebar).setVisibility(View.GONE);
		wb_content.setWebChromeClient(new WebChromeClient());
		wb_content.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wb_content.setHorizontalScrollBarEnabled(false);
		wb_content.setHorizontalScrollbarOverlay(true);
		WebSettings wSet = wb_content.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
	}

	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}

		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// The default covers any gtype other than 1 or 2, so such values fall back to
		// json_shop_home.
		String url =SomeUtils.getUrl(R.string.json_shop_home)+"about.json";
		if (mgtype == 1) {
			url = SomeUtils.getUrl(R.string.json_shop_home) + "about.json";
		} else if (mgtype == 2) {
			url = SomeUtils.getUrl(R.string.json_shop_home2) + "about.json";
		}
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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
					// A non-zero errcode leaves the WebView blank and shows no message.
					if (json.getString("errcode").equals("0")) {
						JSONObject jo = json.getJSONObject("about");
						String str = "<body style=\"background-color:#f6f6f6\">" + jo.getString("content")
								+ "</body>";
						// The HTML is loaded with no base URL, as UTF-8 text/html.
						wb_content.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}
