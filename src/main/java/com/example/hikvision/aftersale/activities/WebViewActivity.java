/*
 * Activity that loads one url into a WebView with JavaScript turned on and shows a progress bar
 * while each page loads. myOnCreate reads the extras, sets the title bar, then calls initWebView
 * before loadUrl, because initWebView sets mWebView and mProgress, which the page callbacks,
 * onKeyDown and onDestroy use.
 */
package com.example.hikvision.aftersale.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.aftersale.utils.Constants;
import com.example.hikvision.manager.TitleManager;

/**
 * Shows one web page. The Bundle extra WEBVIEW_DATA holds the page url (WEBVIEW_URL) and the
 * title for the bar (WEBVIEW_TITLE). Links open inside the page; back steps back through them
 * before leaving.
 */
public class WebViewActivity extends ActivityBase {
	private WebView mWebView;
	private ProgressBar mProgress;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screens_webview);
		Bundle data = getIntent().getBundleExtra(Constants.Bundle.WEBVIEW_DATA);
		// If the bundle or the url is missing, nothing is loaded and the page stays blank. A
		// missing title leaves the bar empty.
		String url = data != null ? data.getString(Constants.Bundle.WEBVIEW_URL) : null;
		String title = data != null ? data.getString(Constants.Bundle.WEBVIEW_TITLE) : null;

		titleManager = new TitleManager(this, TitleManager.NavType.normal, null, null);
		titleManager.setText(title != null ? title : "");
		initWebView();
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mProgress = (ProgressBar) findViewById(R.id.webview_progress);
		mWebView = (WebView) findViewById(R.id.webview_page);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100.
				mProgress.setProgress(newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar is shown when each page starts loading and hidden again in
				// onPageFinished.
				mProgress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history. Only when that history is empty does the
		// activity handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown runs.
		mWebView.destroy();
		super.onDestroy();
	}
}
