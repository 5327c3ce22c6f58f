package com.example.hikvision.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's asynchronous HTTP client. Screens queue UrlRequestBeans with addRequest and send them
 * with begin() (with the login token) or doRequestNonToken (without it). The requests run one at a
 * time, in the order they were sent, on one worker thread, so their replies come back in that order
 * (a request that hangs holds the next ones up only until its connect or read timeout); every
 * callback runs on the UI thread.
 *
 * Token fields: every request sent by begin() carries, besides its own parameters, the values
 * that login.json / check_sms_code.json returned and LoginActivity / CheckSmsActivity stored
 * through DButil, under the same names: "access_token", "app_secret" and "user_name" (the
 * account name the user signed in with).
 */
public class UrlRequestManager {

    public static UrlRequestManager Instance = new UrlRequestManager();

    private static final String TAG = "UrlRequestManager";

    /** errcode of a reply whose session is over. */
    private static final int ERRCODE_RELOGIN = 42001;

    /**
     * How long a token counts as usable after it was stored (access_token_time), for
     * notNeedReLogin. The server decides for every other request (errcode 42001).
     */
    private static final long TOKEN_VALID_TIME = 24L * 60 * 60 * 1000;

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private final List<UrlRequestBean> queue = new ArrayList<UrlRequestBean>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "UrlRequest");
            t.setDaemon(true);
            return t;
        }
    });

    private Handler mainHandler;

    private UrlRequestManager() {
    }

    /**
     * Queues a request. Nothing is sent until begin() or doRequestNonToken.
     */
    public void addRequest(UrlRequestBean bean) {
        synchronized (queue) {
            queue.add(bean);
        }
    }

    /**
     * Sends every queued request with the stored login token.
     */
    public void begin() {
        List<UrlRequestBean> beans;
        synchronized (queue) {
            beans = new ArrayList<UrlRequestBean>(queue);
            queue.clear();
        }
        for (UrlRequestBean bean : beans) {
            send(bean, true);
        }
    }

    /**
     * Sends this one request without token fields (login, SMS code, registration, after-sale).
     * It is taken out of the queue, so a later begin() does not send it again.
     */
    public void doRequestNonToken(UrlRequestBean bean) {
        synchronized (queue) {
            queue.remove(bean);
        }
        send(bean, false);
    }

    /**
     * Whether the stored session can still be used (before e-signing). If not, the relogin prompt
     * is shown on the given dialog; its button opens the login screen.
     */
    public boolean notNeedReLogin(DialogDiy2 dialog, final Activity activity) {
        String token = DButil.getValue(activity, "access_token");
        // "" before the first login, "a" after the seed row or a relogin reset.
        boolean hasToken = token.length() > 0 && !"a".equals(token);
        long tokenTime = 0;
        try {
            tokenTime = Long.parseLong(DButil.getValue(activity, "access_token_time"));
        } catch (NumberFormatException e) {
            tokenTime = 0;
        }
        if (hasToken && tokenTime > 0 && System.currentTimeMillis() - tokenTime < TOKEN_VALID_TIME) {
            return true;
        }
        if (dialog == null) {
            dialog = new DialogDiy2(activity);
        }
        dialog.showNormalDialog("登录已失效,请重新登录", null, null, null, new DialogDiy2.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {
                new CanGoToLoginActivity().goToLoginActivity(activity);
            }
        });
        return false;
    }

    private void send(final UrlRequestBean bean, boolean withToken) {
        final UrlRequestBean.Options options = bean.getOptions();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!bean.isCanel) {
                    options.beforeRequest();
                }
            }
        });

        // The form body is built now, after every addKeyValuePair of the caller.
        Map<String, String> params = bean.getParams();
        if (withToken) {
            Activity activity = bean.getActivity() != null ? bean.getActivity() : MyApplication.getTopActivity();
            params.put("access_token", DButil.getValue(activity, "access_token"));
            params.put("app_secret", DButil.getValue(activity, "app_secret"));
            params.put("user_name", DButil.getValue(activity, "user_name"));
        }
        final String body = encode(params);
        final String url = bean.getUrl();
        final boolean isGet = bean.isGet;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    reply = request(url, body, isGet);
                } catch (Exception e) {
                    Log.d(TAG, url + " failed: " + e);
                }
                JSONObject json = null;
                if (reply != null) {
                    try {
                        json = new JSONObject(reply);
                    } catch (Exception e) {
                        Log.d(TAG, url + " replied with no JSON object");
                    }
                }
                deliver(bean, json);
            }
        });
    }

    private void deliver(final UrlRequestBean bean, final JSONObject json) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (bean.isCanel) {
                    return;
                }
                UrlRequestBean.Options options = bean.getOptions();
                if (json == null) {
                    options.onError();
                    return;
                }
                boolean goLogin = false;
                if (json.optInt("errcode", 0) == ERRCODE_RELOGIN) {
                    try {
                        goLogin = new CanGoToLoginActivity().isGoToLoginActivity(json);
                    } catch (Exception e) {
                        goLogin = false;
                    }
                }
                if (goLogin) {
                    options.beforeGOlogin();
                    Activity top = MyApplication.getTopActivity();
                    new CanGoToLoginActivity().goToLoginActivity(top != null ? top : bean.getActivity());
                } else {
                    options.onGetData(json);
                }
            }
        });
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value (e.g. a region name missing from a map) is sent empty.
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Blocking request; returns the body of a 2xx reply and null for any other status.
     */
    private static String request(String url, String body, boolean isGet) throws Exception {
        HttpURLConnection conn = null;
        try {
            if (isGet) {
                String full = body.length() == 0 ? url : url + (url.indexOf('?') >= 0 ? "&" : "?") + body;
                conn = (HttpURLConnection) new URL(full).openConnection();
                conn.setRequestMethod("GET");
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (!isGet) {
                byte[] data = body.getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.d(TAG, url + " -> HTTP " + status);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                result.write(buf, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }
}
