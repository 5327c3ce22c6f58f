/*
 * Shows one message type's messages as a paged list, four per request, from msglist.api on the
 * push client's XMPP host and web port. LoadData sends the type, pageindex and page size in a
 * DES-encrypted JSON body from a worker thread and handles the reply on the UI thread. readjson
 * appends each page to messagelist, moves pageindex on, and sets islast when the server's
 * pageIndex equals its pageCount, after which pull-to-load is switched off. Refresh resets paging
 * and clears the list. Row taps go to order, promotion, draw, sale or news screens chosen by the
 * screen's type, reading the row's uri as JSON where needed.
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

public class NoticMessageDetailActivity extends ActivityBase {
    private MyBaseAdapter<NoticMessageBean> adapter;
    private List<NoticMessageBean> messagelist = new ArrayList<NoticMessageBean>();
    private MyHandle handler;
    private ProgressBar tishiBar;
    private LinearLayout err_img_layout;
    private String type;
    private String typename;
    /**
     * Next page to request, counting from 1; init and refresh set it to 1, and readjson sets it to
     * the server's pageIndex plus 1.
     */
    private int pageindex;
    /**
     * Set once the server's page equals its page count; LoadData's callback then disables
     * pull-to-load until a refresh clears it.
     */
    private boolean islast;
    private SwipeRefreshLayout swipe;

    /**
     * type drives both the request filter and the row-click routing; typename becomes the title.
     */
    public static void actionStart(Context context, String type, String typename) {
        Intent i = new Intent(context, NoticMessageDetailActivity.class);
        i.putExtra("type", type);
        i.putExtra("typename", typename);
        context.startActivity(i);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.notic_message);
        // init has to run before the title is set, because it reads typename from the intent;
        // setText called earlier would receive null.
        init();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.notic_message, null);
        TitleManager tm = new TitleManager(this, TitleManager.NavType.normal,
                null, null);
        tm.setText(typename);
        LoadData();
    }

    private void init() {
        err_img_layout = (LinearLayout) findViewById(R.id.err_img_layout);
        err_img_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoadData();

            }
        });
        tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
        // Paging starts at page 1, with more pages assumed.
        pageindex = 1;
        islast = false;
        type = getIntent().getStringExtra("type");
        typename = getIntent().getStringExtra("typename");
        ListView list = (ListView) findViewById(R.id.list);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 and clears the rows, so the next reply is the only
                // content.
                pageindex = 1;
                islast = false;
                messagelist.clear();
                adapter.notifyDataSetChanged();
                LoadData();
            }
        });
        // Load-more reuses the current pageindex, and readjson appends that page after the
        // existing rows.
        swipe.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                LoadData();
            }
        });
        list.setDivider(null);
        adapter = new MyBaseAdapter<NoticMessageBean>(this, messagelist,
                R.layout.message_2) {

            @Override
            protected void convert(ViewHoder hoder,
                                   NoticMessageBean result) {

                // Each row shows the message's time, title and body text.
                hoder.setText(R.id.time, result.getTime())
                        .setText(R.id.title, result.getTitle())
                        .setText(R.id.content, result.getMessage());
            }

        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // uri holds JSON whose keys depend on type: order types 3, 4 and 5 read ordrid and
                // fj_confirm, and type 2 reads id; bad JSON or a missing key only prints the trace
                // and opens nothing.
                String uri = adapter.getItem(position).getUri();
                // Routing uses the screen's type from the intent, not the row's own type field.
                if (type.equals("3") || type.equals("4") || type.equals("5")) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(uri);
                        Log.d("test", jo.getString("fj_confirm")
                                + jo.getString("ordrid"));
                        OrderDetailActivity.actionStart(
                                NoticMessageDetailActivity.this,
                                jo.getString("ordrid"),
                                jo.getString("fj_confirm"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type.equals("6")) {
                    Intent j = new Intent(NoticMessageDetailActivity.this,
                            PromotionActivity.class);
                    NoticMessageDetailActivity.this.startActivity(j);
                } else if (type.equals("7")) {
                    Intent j = new Intent(NoticMessageDetailActivity.this,
                            DrawActivity.class);
                    NoticMessageDetailActivity.this.startActivity(j);

                } else if (type.equals("8")) {
                    SaleActivity.actionStart(NoticMessageDetailActivity.this);

                } else if (type.equals("2")) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(uri);
                        NewsDetailActivity.actionStart(NoticMessageDetailActivity.this, jo.getString("id"), 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        handler = new MyHandle(adapter, tishiBar, err_img_layout);
    }

    /**
     * Shows the spinner, hides the error panel and requests page pageindex after a one-second
     * wait; nothing is sent while the push service or its XmppManager is null.
     */
    private void LoadData() {
        tishiBar.setVisibility(View.VISIBLE);
        err_img_layout.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NotificationService notservice = NotificationService
                        .getNotificationService();
                if (notservice != null) {
                    XmppManager xmppManager = notservice.getXmppManager();
                    if (xmppManager != null) {
                        LogManager.d("NoticMessageDetailActivity", "LoadData");
                        Map<String, String> test = ApiUtils.getMap(null);
                        DESEncrypt des = new DESEncrypt();
                        String username = DButil.getValue(NoticMessageDetailActivity.this, "user_sid");
                        // With user_sid abc, type 3 and pageindex 2, the body is
                        // {"appid":"1","loginName":"abc","type":"3","pageIndex":"2","pageSize":"4"},
                        // with every value sent as a string.
                        String test1 = "{\"appid\":\"1\",\"loginName\":\""
                                + username + "\",\"type\":\""
                                + type + "\",\"pageIndex\":\""
                                + pageindex + "\",\"pageSize\":\"4\"}";
                        try {
                            test1 = des.encrypt(test1);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        test.put("content", test1);
                        String result = HttpRequest.sendPost("http://"
                                + xmppManager.getXmppHost() + ":" + xmppManager.getWebPort()
                                + "/msglist.api", test);
                        // the reply is read on the UI thread, which owns the list and the views
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        try {
                            // Any non-null reply stops both swipe animations and turns
                            // pull-to-load back on before parsing; the islast check after parsing
                            // turns it off again for the last page.
                            if (result != null) {
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                                swipe.setLoading(false);
                                swipe.setRefreshing(false);
                                swipe.setPull2load(true);
                            }
                            // Exceptions from decrypt, or non-JSON exceptions escaping readjson,
                            // land in the catch below.
                            readjson(des.decrypt(result));
                            Log.d("test", des.decrypt(result));
                        } catch (Exception e) {
                            // On failure the spinner is hidden, the error panel is shown and both
                            // animations stop; pageindex is unchanged, so a retry asks for the
                            // same page.
                            Message msg = new Message();
                            msg.what = 4;
                            handler.sendMessage(msg);
                            swipe.setLoading(false);
                            swipe.setRefreshing(false);
                        }
                        // Runs after readjson, so a reply that marks the last page disables
                        // pull-to-load in the same callback.
                        if(islast) {
                            swipe.setPull2load(false);
                        }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Unlike the summary screen, this appends: rows go into a local list and reach messagelist
     * only when the whole page parses, so a bad page leaves the shown rows and the paging state
     * untouched. pageIndex and pageCount are required keys.
     */
    private void readjson(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            int pageIndexValue = jo.getInt("pageIndex");
            int pageCountValue = jo.getInt("pageCount");
            List<NoticMessageBean> items = new ArrayList<NoticMessageBean>();
            if (jo.has("data")) {
                JSONArray ja = jo.getJSONArray("data");
                // Each element needs message, id, time, title, uri and type; a missing key throws
                // and discards the whole page.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo1 = (JSONObject) ja.get(i);
                    NoticMessageBean nmb = new NoticMessageBean();
                    nmb.setMessage(jo1.getString("message"));
                    nmb.setId(jo1.getString("id"));
                    nmb.setTime(jo1.getString("time"));
                    nmb.setTitle(jo1.getString("title"));
                    nmb.setUri(jo1.getString("uri"));
                    nmb.setType(jo1.getString("type"));
                    items.add(nmb);

                }
            }
            // Example: pageIndex 2 with pageCount 5 sets pageindex to 3 for the next load;
            // pageIndex 5 of 5 sets islast and leaves pageindex as it was.
            if (pageIndexValue == pageCountValue) {
                islast = true;
            } else {
                pageindex = pageIndexValue + 1;
            }
            messagelist.addAll(items);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
        }

    }

    /**
     * Same weak-reference handler and message codes as in NoticMessageActivity; an update whose
     * reference has been cleared is skipped.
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
            MyBaseAdapter<NoticMessageBean> adpter = adpter_weak.get();
            ProgressBar tishiBar = tishiBar_weak.get();
            LinearLayout err_img_layout = err_img_layout_weak.get();
            switch (msg.what) {
                case 1:
                    if (adpter != null) {
                        adpter.notifyDataSetChanged();
                    }
                    break;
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
