/*
 * Lists notices page by page from the push server's msglist.api. loadData builds a DES-encrypted
 * request on a worker thread, using the host and web port of the running XMPP connection, and
 * posts the decrypted reply to the main thread, where showResult parses it, appends rows to
 * messagelist and updates paging. pageindex and islast are the shared paging state: only
 * showResult advances them, and pull-to-refresh resets them and clears the list before asking
 * again.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.hikvision.R;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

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

/**
 * 消息通知: the notices of message type "1" from the push server, page by page. A notice opens in
 * MessageDetailActivity (its link in a web view, or its text fetched by id).
 */
public class MessageListActivity extends ActivityBase {
    /** The message category listed here, as the message centre numbers them. */
    private static final String TYPE = "1";
    /**
     * Kept as a string because it is sent as a string in the request JSON.
     */
    private static final String PAGE_SIZE = "4";

    private MyBaseAdapter<MessageBean> adapter;
    private List<MessageBean> messagelist = new ArrayList<MessageBean>();
    private ProgressBar tishiBar;
    private LinearLayout err_img_layout, no_date;
    private SwipeRefreshLayout swipe;
    /**
     * Bound to the main looper so the worker thread can hand its reply back to the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Next page to ask for, starting at 1; advanced only from the reply's pageIndex.
     */
    private int pageindex;
    /**
     * Set once the reply reports its last page; turns off pull-to-load.
     */
    private boolean islast;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screens_message_list);
        TitleManager tm = new TitleManager(this, TitleManager.NavType.normal, null, null);
        tm.setText("消息通知");
        init();
        loadData();
    }

    private void init() {
        pageindex = 1;
        islast = false;
        tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
        err_img_layout = (LinearLayout) findViewById(R.id.err_img_layout);
        err_img_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks for the same pageindex again, since a failed load never advanced it.
                loadData();
            }
        });
        no_date = (LinearLayout) findViewById(R.id.no_date);
        ListView list = (ListView) findViewById(R.id.message_list);
        swipe = (SwipeRefreshLayout) findViewById(R.id.message_list_swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting and clearing before the load lets page 1 replace the list, because
                // showResult only appends.
                pageindex = 1;
                islast = false;
                messagelist.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        swipe.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Loads the page pageindex already points to after the last reply.
                loadData();
            }
        });
        adapter = new MyBaseAdapter<MessageBean>(this, messagelist, R.layout.screens_message_list_item) {
            @Override
            protected void convert(ViewHoder hoder, MessageBean result) {
                hoder.setText(R.id.message_list_time, result.time)
                        .setText(R.id.message_list_title, result.title)
                        .setText(R.id.message_list_content, result.message);
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageBean bean = adapter.getItem(position);
                Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
                // The detail screen gets the id and the link, which may be empty.
                intent.putExtra("NOTIFICATION_ID", bean.id);
                intent.putExtra("NOTIFICATION_URI", bean.uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks msglist.api for page pageindex on a worker thread. Without a running push service there
     * is nobody to ask, and the error view stays up.
     */
    private void loadData() {
        tishiBar.setVisibility(View.VISIBLE);
        err_img_layout.setVisibility(View.GONE);
        no_date.setVisibility(View.GONE);
        // The stored user_sid goes out as loginName.
        final String username = DButil.getValue(this, "user_sid");
        // Captured now so the worker sends the page current at call time, even if pageindex
        // changes before it runs.
        final int page = pageindex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // With no service or no XMPP manager, result stays null and showResult shows the
                // error view.
                NotificationService notservice = NotificationService.getNotificationService();
                XmppManager xmppManager = notservice != null ? notservice.getXmppManager() : null;
                if (xmppManager != null) {
                    LogManager.d("MessageListActivity", "loadData");
                    try {
                        DESEncrypt des = new DESEncrypt();
                        JSONObject content = new JSONObject();
                        content.put("appid", "1");
                        content.put("loginName", username);
                        content.put("type", TYPE);
                        content.put("pageIndex", String.valueOf(page));
                        content.put("pageSize", PAGE_SIZE);
                        Map<String, String> params = ApiUtils.getMap(null);
                        // The whole query travels DES-encrypted in one content parameter; the
                        // reply is decrypted with the same DESEncrypt.
                        params.put("content", des.encrypt(content.toString()));
                        String reply = HttpRequest.sendPost("http://" + xmppManager.getXmppHost() + ":"
                                + xmppManager.getWebPort() + "/msglist.api", params);
                        // A null reply, like any exception, leaves result null.
                        if (reply != null) {
                            result = des.decrypt(reply);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final String json = result;
                // Views may only be touched on the main thread, so the result is posted there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(json);
                    }
                });
            }
        }).start();
    }

    private void showResult(String result) {
        tishiBar.setVisibility(View.GONE);
        // Both the refresh and the load-more spinners stop whatever the outcome.
        swipe.setLoading(false);
        swipe.setRefreshing(false);
        // On failure the rows already shown stay and the paging state is unchanged.
        if (result == null) {
            err_img_layout.setVisibility(View.VISIBLE);
            return;
        }
        try {
            JSONObject jo = new JSONObject(result);
            // With pageIndex 2 and pageCount 5 the next request is page 3; with 5 of 5 islast is
            // set and pageindex stays.
            if (jo.getInt("pageIndex") >= jo.getInt("pageCount")) {
                islast = true;
            } else {
                pageindex = jo.getInt("pageIndex") + 1;
            }
            // A reply without data adds no rows but still updates paging.
            if (jo.has("data")) {
                JSONArray ja = jo.getJSONArray("data");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo1 = ja.getJSONObject(i);
                    MessageBean nmb = new MessageBean();
                    nmb.id = jo1.getString("id");
                    nmb.title = jo1.getString("title");
                    nmb.time = jo1.getString("time");
                    // A row missing any of these four fields throws: rows parsed before it stay
                    // and the error view shows.
                    nmb.message = jo1.getString("message");
                    nmb.uri = jo1.has("uri") ? jo1.getString("uri") : "";
                    messagelist.add(nmb);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            err_img_layout.setVisibility(View.VISIBLE);
        }
        // Pull-to-load stays on until the last page has arrived.
        swipe.setPull2load(!islast);
        adapter.notifyDataSetChanged();
        // The no-data view shows only for an empty list that is not already showing the error
        // view.
        if (messagelist.isEmpty() && err_img_layout.getVisibility() != View.VISIBLE) {
            no_date.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One notice of the list.
     */
    private static class MessageBean {
        String id;
        String title;
        String time;
        String message;
        /** A link to show instead of the text, or "". */
        String uri;
    }
}
