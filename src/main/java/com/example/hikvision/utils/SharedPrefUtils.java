package com.example.hikvision.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.hikvision.manager.MyApplication;

/**
 * App-wide string settings (e.g. "version_code", the app version of the last login), kept in one
 * SharedPreferences file of the application.
 */
public class SharedPrefUtils {

    private static final String PREFS_NAME = "app_settings";

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "" when there is none.
     */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }
}
