/*
 * Lazily created singleton that keeps the application context and answers connectivity queries
 * from ConnectivityManager's active network. Before init is called it reports no connection.
 */
package com.example.hikvision.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态管理：MyApplication.onCreate 中 init 一次，之后各页面用 isNetworkConnected 判断是否有网络
 */
public class NetworkStateManager {

    private static NetworkStateManager instance;
    private Context mContext;

    private NetworkStateManager() {
    }

    public static synchronized NetworkStateManager instance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is stored rather than the caller's, so the singleton holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 当前是否有已连接的网络
     */
    public boolean isNetworkConnected() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network (null) counts as disconnected.
        return info != null && info.isConnected();
    }
}
