/*
 * Logs at error level under a shared SHOPAPP tag. printErrLog adds the object's class, frame 3 of
 * the current stack and the exception text.
 */
package com.example.hikvision.utils;

import android.util.Log;

public class LogContent {
    public static final String LOGERRMSG = "SHOPAPP";

    public static void printErrLog(Exception e, Object o) {
        Log.e(LOGERRMSG + ">>>", "In the class file ：" + o.getClass() + "++And in the methed ++" + Thread.currentThread().getStackTrace()[3] + "++The err is++" + e.toString());
    }

    public static void printLog(String content) {
        Log.e(LOGERRMSG + ",AAA>>.", content);
    }
}
