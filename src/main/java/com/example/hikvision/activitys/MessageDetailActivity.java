/*
 * Shows one notification, either as a web page or as title, time and text fields. loadData reads
 * NOTIFICATION_URI from the launching intent. An http or https URI is loaded in the WebView;
 * anything else switches to the text layout, and a background thread fetches the details from the
 * push server's web port. MyHandle then receives the results and updates the views on the main
 * thread. The WebViewClient toggles the spinner and replaces failed pages with a bundled error
 * page, and page script can call local_obj.reload() to run loadData again. The back key and back
 * button both go through isapplication.
 */
package com.example.hikvision.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.NetworkStateManager;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.LogContent;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.androidpn.client.NotificationService;
import org.androidpn.client.XmppManager;
import org.androidpn.client.api.ApiUtils;
import org.androidpn.client.api.DESEncrypt;
import org.androidpn.client.api.HttpRequest;
import org.androidpn.client.new_add.LogManager;
import org.json.JSONObject;

public class MessageDetailActivity extends ActivityBase implements View.OnClickListener {

    private WebView mWebView;
    private TextView rlayout;
    private LinearLayout err_img_layout;
    /**
     * Bundled asset page loaded in place of any page that fails.
     */
    private String errorUrl = "file:///android_asset/error.html";
    /**
     * Created at the end of init, which myOnCreate runs before loadData, so the worker thread
     * always finds it set.
     */
    private MyHandle handler;
    private ProgressBar tishi_bar;
    /**
     * Exactly one of the two is visible, chosen in loadData.
     */
    private LinearLayout webContainer, txtContainer;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_detail);
        init();
        loadData();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_detail, null);

        TitleManager tm = new TitleManager(MessageDetailActivity.this,
                TitleManager.NavType.normal, null, null);
        tm.setText("消息通知");


        mWebView = (WebView) findViewById(R.id.webview);
        rlayout = (TextView) findViewById(R.id.rlayout);
        tishi_bar = (ProgressBar) findViewById(R.id.tishi_bar);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        TextView timeTextView = (TextView) findViewById(R.id.time);
        TextView contentTextView = (TextView) findViewById(R.id.content);
        webContainer = (LinearLayout) findViewById(R.id.webContainer);
        txtContainer = (LinearLayout) findViewById(R.id.txtContainer);

        setting();

        View backBtn = findViewById(R.id.top_left_ibtn2);
        backBtn.setOnClickListener(this);

        // Views are passed in rather than read from the activity, so the handler keeps only weak
        // references to them.
        handler = new MyHandle(titleTextView, timeTextView, contentTextView, tishi_bar);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setSaveEnabled(false);
        // Exposes InJavaScriptLocalObj to page script under the name local_obj.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        mWebView.setWebChromeClient(new WebChromeClient() {
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public synchronized void onReceivedError(WebView view, int errorCode,
                                                      String description, String failingUrl) {
                // Both branches stop loading and load the error page; only the toast text depends
                // on connectivity.
                boolean net = NetworkStateManager.instance().isNetworkConnected();
                if (!net) {
                    Toast.makeText(MessageDetailActivity.this, "请检查网络连接", Toast.LENGTH_LONG).show();

                    mWebView.stopLoading();
                    mWebView.loadUrl(errorUrl);
                } else {
                    Toast.makeText(MessageDetailActivity.this, "出错了", Toast.LENGTH_LONG).show();
                    mWebView.stopLoading();
                    mWebView.loadUrl(errorUrl);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                tishi_bar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                tishi_bar.setVisibility(View.GONE);
                // Any page that finishes loading hides rlayout.
                if (rlayout.getVisibility() == View.VISIBLE) {
                    rlayout.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }
        });
    }

    private void loadData() {
        final Intent intent = this.getIntent();
        String uri = intent.getStringExtra("NOTIFICATION_URI");
        // Text mode is used when the URI is null or empty, or starts with neither "http:" nor
        // "https:". For example, "https:x" goes to the WebView, while null or "ftp:x" gets the
        // text layout.
        if (uri == null || uri.length() <= 0 || !(uri.startsWith("http:") || uri.startsWith("https:"))) {
            txtContainer.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
            // The network call runs off the main thread after a 1 second sleep. An interrupt is
            // only logged, and the fetch goes ahead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    LogContent.printLog("msgid:" + intent.getStringExtra("NOTIFICATION_ID"));
                    XmppManager xmppManager = null;
                    // If the notification service or its XMPP manager is absent, nothing is
                    // fetched and the text fields are left as they are.
                    NotificationService service = NotificationService.getNotificationService();
                    if (service != null) {
                        xmppManager = service.getXmppManager();
                    }
                    if (xmppManager != null) {
                        LogManager.d("SomeUtils", "messageOnclick");
                        Map<String, String> parameters = ApiUtils.getMap(null);
                        DESEncrypt des = new DESEncrypt();
                        String content = "";
                        String username = DButil.getValue(MessageDetailActivity.this, "user_sid");
                        // Builds the request JSON by string concatenation, with appid "1", the
                        // stored user_sid as loginName and the notification id as msgid. If
                        // encrypt throws, content keeps the unencrypted JSON.
                        content = "{\"appid\":\"1\",\"loginName\":\"" + username + "\",\"msgid\":\"" + intent.getStringExtra("NOTIFICATION_ID") + "\"}";
                        try {
                            content = des.encrypt(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        parameters.put("content", content);
                        // Posts to the XMPP manager's host and web port at /msgdetail.api. A null
                        // result skips all UI updates.
                        String result = HttpRequest.sendPost("http://" + xmppManager.getXmppHost() + ":" + xmppManager.getWebPort() + "/msgdetail.api", parameters);

                        if (result != null) {
                            try {
                                Log.d("test", des.decrypt(result));
                                // The reply is decrypted and parsed. A missing title, time or
                                // message throws, is caught and leaves the views unchanged. What 1
                                // carries the three strings and what 2 hides the spinner; both go
                                // through the handler so views change on the main thread.
                                JSONObject jo = new JSONObject(des.decrypt(result));
                                Message message = new Message();
                                message.obj = new String[]{jo.getString("title"), jo.getString("time"), jo.getString("message")};
                                message.what = 1;
                                handler.sendMessage(message);

                                Message msg = new Message();
                                msg.what = 2;
                                handler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }).start();
        } else {
            txtContainer.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
            mWebView.loadUrl(uri);
        }

    }

    @Override
    public void onClick(View v) {
        isapplication();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isapplication();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When MyApplication.isopen() is true this screen just finishes; otherwise ExitActivity is
     * started first.
     */
    private void isapplication() {
        boolean isopen = MyApplication.isopen();
        if (isopen) {
            finish();
        } else {
            Intent intent = new Intent(MessageDetailActivity.this, ExitActivity.class);
            startActivity(intent);
            finish();
        }
    }

    final class InJavaScriptLocalObj {
        // The page calls this on the WebView's own thread; loadData touches views, so it runs on the UI thread.
        @JavascriptInterface
        public void reload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }
    }

    /**
     * Weak references keep queued messages from holding views alive after the screen is gone. A
     * message whose views were cleared is ignored.
     */
    private static class MyHandle extends Handler {

        private WeakReference<TextView> titleTextView_weak;
        private WeakReference<TextView> timeTextView_weak;
        private WeakReference<TextView> contentTextView_weak;
        private WeakReference<ProgressBar> tishiBar_weak;

        MyHandle(TextView titleTextView, TextView timeTextView,
                 TextView contentTextView, ProgressBar tishiBar) {
            titleTextView_weak = new WeakReference<TextView>(titleTextView);
            timeTextView_weak = new WeakReference<TextView>(timeTextView);
            contentTextView_weak = new WeakReference<TextView>(contentTextView);
            tishiBar_weak = new WeakReference<ProgressBar>(tishiBar);
        }

        @Override
        public void handleMessage(Message msg) {
            TextView titleTextView = titleTextView_weak.get();
            TextView timeTextView = timeTextView_weak.get();
            TextView contentTextView = contentTextView_weak.get();
            ProgressBar tishiBar = tishiBar_weak.get();
            switch (msg.what) {
                case 1:
                    // Case 1 needs all three text views alive. msg.obj is then a String[3] in
                    // title, time, message order, as built in loadData.
                    if (titleTextView != null && (timeTextView != null) && contentTextView != null) {

                        String st[] = (String[]) msg.obj;


                        titleTextView.setText(st[0]);
                        timeTextView.setText(st[1]);
                        contentTextView.setText(st[2]);
                    }
                    break;
                case 2:
                    if (tishiBar != null) {
                        tishiBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
