/*
 * Posts a JSON object to a URL with HttpURLConnection and returns the reply body decoded as UTF-8.
 * Any exception is logged with the URL and turns into an empty string, and the connection is
 * closed on every path.
 */
package cn.talreno.network.util.https;

import cn.talreno.network.util.DownloadImage;
import cn.talreno.network.util.MyLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * POST of a JSON body, run on the calling thread.
 */
public class HttpsPostJson {
    private String TAG = getClass().getSimpleName();

    public HttpsPostJson() {
    }

    /**
     * Returns the reply text, or "" when the request fails.
     */
    public String sendHttps(String url, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            // The body is encoded once so the fixed streaming length matches the bytes written.
            byte[] data = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            int code = conn.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, so an error reply's
            // text is returned like a success.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream can be null when there is no body.
            if (in == null) {
                return "";
            }
            return new String(DownloadImage.readAll(in), "UTF-8");
        } catch (Exception e) {
            MyLog.e(TAG, "请求失败 " + url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
