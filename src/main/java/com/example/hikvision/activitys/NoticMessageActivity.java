/*
 * Shows a summary of notification categories, one row per message type, fetched from a web
 * endpoint on the host and web port of the push client's XMPP connection. LoadData shows the
 * spinner and starts a worker thread. That thread waits a second, posts a DES-encrypted JSON
 * request carrying the stored user_sid, and hands the reply to the UI thread. There, readjson
 * refills the shared messagelist, and MyHandle, reached through handler messages, redraws the
 * adapter and switches the spinner and error panel. Pull-to-refresh and a tap on the error panel
 * both run LoadData again, and a row tap opens a screen chosen by the row's type.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.NoticMessageBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidpn.client.NotificationService;
import org.androidpn.client.XmppManager;
import org.androidpn.client.api.ApiUtils;
import org.androidpn.client.api.DESEncrypt;
import org.androidpn.client.api.HttpRequest;
import org.androidpn.client.new_add.LogManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticMessageActivity extends ActivityBase {

    /**
     * Adapter built over messagelist itself, so readjson and onRefresh change that list in place
     * and then notify; messagelist is never reassigned, which keeps the adapter and the list
     * pointing at the same object.
     */
    private MyBaseAdapter<NoticMessageBean> adpter;
    private List<NoticMessageBean> messagelist = new ArrayList<NoticMessageBean>();
    /**
     * Created at the end of init, after the adapter and views it wraps; LoadData's UI-thread
     * callback and readjson both send to it, so init must run before any LoadData.
     */
    private MyHandle handler;
    private ProgressBar tishiBar;
    /**
     * err_img_layout is the tap-to-retry error panel; no_date is the empty-state panel, whose text
     * init sets once.
     */
    private LinearLayout err_img_layout, no_date;
    /**
     * Only refresh is used here; init turns pull-to-load off because the summary request has no
     * paging.
     */
    private SwipeRefreshLayout swipe;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NoticMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.notic_message);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.notic_message, null);
        // The title bar gets no delegate; only its text is set.
        TitleManager tm = new TitleManager(this, TitleManager.NavType.normal,
                null, null);
        tm.setText("消息中心");
        // init must come first: LoadData touches tishiBar, err_img_layout and no_date directly,
        // and its callback uses handler and swipe.
        init();
        LoadData();
    }

    private void LoadData() {
        // Indicators are reset before every request (spinner shown, error and empty panels
        // hidden), so a retry starts from a clean state.
        tishiBar.setVisibility(View.VISIBLE);
        err_img_layout.setVisibility(View.GONE);
        no_date.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt during the one-second wait only prints the trace; the request
                    // still goes ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NotificationService notservice = NotificationService
                        .getNotificationService();
                // When the service or its XmppManager is null, the thread ends without a request
                // or any UI message.
                if (notservice != null) {
                    XmppManager xmppManager = notservice.getXmppManager();
                    if (xmppManager != null) {
                        LogManager.d("NoticMessageActivity", "LoadData");
                        // Only the content entry is added to the map that ApiUtils.getMap(null)
                        // returns.
                        Map<String, String> test = ApiUtils.getMap(null);
                        DESEncrypt des = new DESEncrypt();
                        String username = DButil.getValue(NoticMessageActivity.this,
                                "user_sid");
                        // Built by string concatenation; with a stored user_sid of abc, the body
                        // before encryption is {"appid":"1","loginName":"abc"}.
                        String test1 = "{\"appid\":\"1\",\"loginName\":\""
                                + username + "\"}";
                        try {
                            // If encrypt throws, the trace is printed and test1 keeps the plain
                            // JSON, which is then posted.
                            test1 = des.encrypt(test1);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        test.put("content", test1);
                        String result = HttpRequest.sendPost("http://"
                                + xmppManager.getXmppHost() + ":"
                                + xmppManager.getWebPort() + "/msggeneral.api", test);
                        // the reply is read on the UI thread, which owns the list and the views
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        try {
                            // A non-null reply hides the spinner (message 3) and stops the refresh
                            // animation before parsing starts, so both are cleared even if parsing
                            // then fails.
                            if (result != null) {
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                                swipe.setRefreshing(false);
                            }
                            // readjson catches its own JSONException, so the catch below receives
                            // exceptions from decrypt or any other exception that escapes
                            // readjson.
                            readjson(des.decrypt(result));
                            // The reply is decrypted a second time only for this log line.
                            Log.d("test", des.decrypt(result));
                        } catch (Exception e) {
                            // Failure hides the spinner and shows the error panel (message 4),
                            // whose click listener calls LoadData again.
                            Message msg = new Message();
                            msg.what = 4;
                            handler.sendMessage(msg);
                            swipe.setRefreshing(false);
                        }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Binds the views and wires retry, refresh and row clicks; handler is created last because
     * MyHandle captures the adapter and views made above it.
     */
    private void init() {

        tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
        err_img_layout = (LinearLayout) findViewById(R.id.err_img_layout);
        err_img_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoadData();

            }
        });
        no_date = (LinearLayout) findViewById(R.id.no_date);
        // The empty-state layout may lack a text view, so its text is set only when one is found.
        TextView no_date_text = (TextView) no_date.findViewById(R.id.text);
        if (no_date_text != null) {
            no_date_text.setText("抱歉，无任何消息");
        }
        ListView list = (ListView) findViewById(R.id.list);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setPull2load(false);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the list and redraws it before reloading, so old rows disappear
                // while the request runs.
                messagelist.clear();
                adpter.notifyDataSetChanged();
                LoadData();
            }
        });

        list.setDivider(null);
        adpter = new MyBaseAdapter<NoticMessageBean>(this, messagelist,
                R.layout.message_main) {

            @Override
            protected void convert(ViewHoder hoder,
                                   NoticMessageBean result) {
                // Type codes 1 to 8 each pick an icon; any other code sets no icon for that row.
                switch (result.getType()) {
                    case "1":
                        hoder.setImageBackground(R.id.pic, R.drawable.massageinfo0);
                        break;
                    case "2":
                        hoder.setImageBackground(R.id.pic, R.drawable.message7);
                        break;
                    case "3":
                        hoder.setImageBackground(R.id.pic, R.drawable.message1);
                        break;
                    case "4":
                        hoder.setImageBackground(R.id.pic, R.drawable.message2);
                        break;
                    case "5":
                        hoder.setImageBackground(R.id.pic, R.drawable.message3);
                        break;
                    case "6":
                        hoder.setImageBackground(R.id.pic, R.drawable.message4);
                        break;
                    case "7":
                        hoder.setImageBackground(R.id.pic, R.drawable.message5);
                        break;
                    case "8":
                        hoder.setImageBackground(R.id.pic, R.drawable.message6);
                        break;
                }
                hoder.setText(R.id.title, result.getTitle()).setText(R.id.time,
                        result.getTime()).setText(R.id.type, result.getTypename());
                // The dot shows only for a non-zero count; num arrives as a string, and the text
                // null, which org.json's getString gives for a JSON null, hides it as well.
                if (result.getNum().equals("0") || result.getNum().equals("null")) {
                    hoder.getView(R.id.point).setVisibility(View.GONE);
                } else {
                    hoder.getView(R.id.point).setVisibility(View.VISIBLE);
                }

            }

        };
        list.setAdapter(adpter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Type 1 rows open MessageListActivity; every other type opens the paged detail
                // screen, passing the row's type code and display name.
                if (adpter.getItem(position).getType().equals("1")) {
                    MessageListActivity.actionStart(NoticMessageActivity.this);
                } else {
                    NoticMessageDetailActivity.actionStart(NoticMessageActivity.this, adpter.getItem(position).getType(), adpter.getItem(position).getTypename());
                }
            }
        });
        handler = new MyHandle(adpter, tishiBar, err_img_layout);
    }

    /**
     * Runs on the UI thread. It clears messagelist first, so each reply replaces the rows rather
     * than adding to them; a missing or empty data array shows the empty-state panel, and either
     * way message 1 redraws the adapter.
     */
    private void readjson(String result) {
        messagelist.clear();
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("data")) {
                JSONArray ja = jo.getJSONArray("data");
                int len = ja.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // Each element must be an object with time, title, num, type and typeName;
                        // a missing key throws JSONException partway through, leaving the rows
                        // already added in the list.
                        JSONObject jo1 = (JSONObject) ja.get(i);
                        NoticMessageBean nmb = new NoticMessageBean();
                        nmb.setTime(jo1.getString("time"));
                        nmb.setTitle(jo1.getString("title"));
                        nmb.setNum(jo1.getString("num"));
                        nmb.setType(jo1.getString("type"));
                        nmb.setTypename(jo1.getString("typeName"));
                        messagelist.add(nmb);
                    }
                } else {
                    no_date.setVisibility(View.VISIBLE);
                }
            } else {
                no_date.setVisibility(View.VISIBLE);
            }
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            // The rows added before the error are drawn here, and message 4 shows the error panel.
            adpter.notifyDataSetChanged();
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
        }

    }

    /**
     * Static, holding only weak references, so queued messages don't keep the outer activity
     * reachable; a cleared reference just skips that update.
     */
    private static class MyHandle extends Handler {
        private WeakReference<MyBaseAdapter<NoticMessageBean>> adpter_weak;
        private WeakReference<ProgressBar> tishiBar_weak;
        private WeakReference<LinearLayout> err_img_layout_weak;

        MyHandle(MyBaseAdapter<NoticMessageBean> adpter, ProgressBar tishiBar, LinearLayout err_img_layout) {
            adpter_weak = new WeakReference<MyBaseAdapter<NoticMessageBean>>(adpter);
            tishiBar_weak = new WeakReference<ProgressBar>(tishiBar);
            err_img_layout_weak = new WeakReference<LinearLayout>(err_img_layout);
        }

        // 1: list data changed, 3: request answered, 4: request failed
        public void handleMessage(Message msg) {
            // Each reference is read once per message; each branch null-checks only the one it
            // uses.
            MyBaseAdapter<NoticMessageBean> adpter = adpter_weak.get();
            ProgressBar tishiBar = tishiBar_weak.get();
            LinearLayout err_img_layout = err_img_layout_weak.get();
            switch (msg.what) {
                case 1:
                    if (adpter != null) {
                        adpter.notifyDataSetChanged();
                    }
                    break;
                // Hides the spinner only; the error panel keeps whatever state it had.
                case 3:
                    if (tishiBar != null) {
                        tishiBar.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (tishiBar != null) {
                        tishiBar.setVisibility(View.GONE);
                    }
                    if (err_img_layout != null) {
                        err_img_layout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
