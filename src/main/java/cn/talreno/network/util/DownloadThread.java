/*
 * Runs the download on its own thread once start() is called, so the blocking network and file
 * work stays off the caller's thread. The result message is handled on the Looper of the given
 * Handler. The path is reported only when a 200 reply was copied in full, and one message goes out
 * on every path, success or failure.
 */
package cn.talreno.network.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件线程: GET url into localFile, then sends message 2 to the handler with the saved path
 * under "image_file" ("" when the download failed).
 */
public class DownloadThread extends Thread {
    private String TAG = getClass().getSimpleName();
    private Handler mHandler;
    private String mUrl;
    private String mLocalFile;
    /**
     * Given in seconds and used for both the connect and the read timeout: 30 becomes 30000 ms
     * each, and 0 means waiting without limit.
     */
    private int mTimeout;

    /**
     * @param timeout 超时秒数
     */
    public DownloadThread(Handler handler, String url, String localFile, int timeout) {
        mHandler = handler;
        mUrl = url;
        mLocalFile = localFile;
        mTimeout = timeout;
    }

    @Override
    public void run() {
        String path = "";
        HttpURLConnection conn = null;
        File file = new File(mLocalFile);
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(mTimeout * 1000);
            conn.setReadTimeout(mTimeout * 1000);
            conn.setRequestMethod("GET");
            // Any status other than 200, such as 206 or 404, counts as failure and leaves the file
            // untouched.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Reached only after the copy loop ends and both streams close without throwing.
                path = mLocalFile;
            } else {
                MyLog.e(TAG, "下载失败 HTTP " + conn.getResponseCode() + " " + mUrl);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "下载失败 " + mUrl, e);
            // Removes a partly written file; this also deletes any file already at mLocalFile when
            // the failure happens before writing starts.
            file.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Message msg = mHandler.obtainMessage(2);
        Bundle data = new Bundle();
        data.putString("image_file", path);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
