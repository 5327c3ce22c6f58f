package cn.talreno.network.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.talreno.network.NetApplication;
import cn.talreno.network.handler.BaseHandler;
import cn.talreno.network.util.DownloadImage;
import cn.talreno.network.util.MyLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One request to the server. It is posted to its handler (postDelayed); run() only starts a worker
 * thread, which does the HTTP call and sends the reply body back to the handler as message 1 with
 * the text under "result" (message BaseHandler.MSG_NET_ERROR when no reply could be read).
 *
 * On the wire (all POST, UTF-8):
 * - type 102 (api) and 108 (oauth): form fields, application/x-www-form-urlencoded. Integer or
 *   other values are sent as their text, null as an empty value.
 * - type 7 (file): multipart/form-data; a value naming an existing file is sent as a file part
 *   (its file name, application/octet-stream), any other value as a text part. urlParams, when
 *   given, go into the query string.
 * - token: unless the handler put a "token" key itself, "token" = the token NetApplication holds is
 *   added when one is held (after login). Type 102 and 7 also add "equipId" = device id when absent.
 *   With needToken false nothing is added.
 * The reply body is passed on unread: the handler expects a JSON object with errCode (0 = ok).
 */
public class ApiRequestRunnable implements Runnable {
    public static final int TYPE_FILE = 7;// 文件上传
    public static final int TYPE_API = 102;// 普通接口
    public static final int TYPE_OAUTH = 108;// 登录授权接口

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;
    private static final String CHARSET = "UTF-8";

    private String TAG = this.getClass().getSimpleName();
    private Handler mHandler;
    private String mUrl;
    private Map mParams;
    private Map mUrlParams;
    private int mType;
    private boolean mNeedToken = true;

    public ApiRequestRunnable(Handler handler, String url, Map params, int type) {
        mHandler = handler;
        mUrl = url;
        mParams = params;
        mType = type;
    }

    /**
     * body goes in the request body, urlParams in the query string.
     */
    public ApiRequestRunnable(Handler handler, String url, Map body, Map urlParams, int type) {
        this(handler, url, body, type);
        mUrlParams = urlParams;
    }

    /**
     * needToken false: only the given params are sent (no token/equipId added).
     */
    public ApiRequestRunnable(Handler handler, String url, Map params, int type, boolean needToken) {
        this(handler, url, params, type);
        mNeedToken = needToken;
    }

    @Override
    public void run() {
        // run() is called on the handler's (main) thread, so the request goes to a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRequest();
            }
        }).start();
    }

    private void doRequest() {
        HttpURLConnection conn = null;
        try {
            Map params = new HashMap();
            if (mParams != null) {
                params.putAll(mParams);
            }
            if (mNeedToken) {
                addToken(params);
            }
            String url = NetApplication.getInstance().getFullUrl(mUrl);
            if (mUrlParams != null && !mUrlParams.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + encodeForm(mUrlParams);
            }
            MyLog.d(TAG, "请求:" + url + " type=" + mType);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            if (mType == TYPE_FILE) {
                String boundary = "----TSealBoundary" + System.currentTimeMillis();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = conn.getOutputStream();
                writeMultipart(out, params, boundary);
                out.close();
            } else {
                byte[] body = encodeForm(params).getBytes(CHARSET);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            String result = new String(DownloadImage.readAll(in), CHARSET);
            MyLog.d(TAG, "返回:" + code + " " + result);
            sendResult(result);
        } catch (Exception e) {
            MyLog.e(TAG, "请求失败:" + mUrl, e);
            Message msg = mHandler.obtainMessage(BaseHandler.MSG_NET_ERROR);
            Bundle data = new Bundle();
            data.putString("error", e.toString());
            msg.setData(data);
            mHandler.sendMessage(msg);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendResult(String result) {
        Message msg = mHandler.obtainMessage(BaseHandler.MSG_RESULT);
        Bundle data = new Bundle();
        data.putString("result", result);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    private void addToken(Map params) {
        NetApplication app = NetApplication.getInstance();
        boolean inUrl = mUrlParams != null && mUrlParams.containsKey("token");
        String token = app.getToken();
        if (!params.containsKey("token") && !inUrl && token != null && token.length() > 0) {
            params.put("token", token);
        }
        if (mType != TYPE_OAUTH && !params.containsKey("equipId")
                && (mUrlParams == null || !mUrlParams.containsKey("equipId"))) {
            params.put("equipId", app.getDeviceUuid());
        }
    }

    private static String encodeForm(Map params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), CHARSET));
            sb.append('=');
            Object value = entry.getValue();
            sb.append(value == null ? "" : URLEncoder.encode(String.valueOf(value), CHARSET));
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream os, Map params, String boundary) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = String.valueOf(entry.getKey());
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            File file = value.length() > 0 ? new File(value) : null;
            out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
            if (file != null && file.isFile()) {
                out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                        + file.getName() + "\"\r\n").getBytes(CHARSET));
                out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(CHARSET));
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes(CHARSET));
                out.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes(CHARSET));
                out.write(value.getBytes(CHARSET));
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        out.flush();
    }
}
