/*
 * Reads the default display's size in pixels through the window manager; both getters fetch fresh
 * metrics on each call, so after a rotation they return the new width and height.
 */
package com.example.hikvision.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the default display in pixels, in its current orientation.
 */
public class WindowUtils {

    public static int getWindowWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Fills a new DisplayMetrics from the default display each time, so nothing is cached between
     * calls.
     */
    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
        return metric;
    }
}
