/* Stand-in for the object-storage client library's OSSLog (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.util;

import android.util.Log;

/**
 * Switch for the client's own debug log (off unless enabled).
 */
public class OSSLog {
    private static final String TAG = "OSS";
    private static boolean enabled = false;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void logD(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
