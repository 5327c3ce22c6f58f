/*
 * Checks a JSON reply for errcode 42001 and, if found, sends the user to LoginActivity.
 * isGoToLoginActivity returns false when errcode is absent, or when the top activity is already
 * LoginActivity or CheckSmsActivity. goToLoginActivity replaces app_secret and access_token with a
 * placeholder before starting login.
 */
package com.example.hikvision.utils;

import android.app.Activity;
import android.content.Intent;

import com.example.hikvision.activitys.CheckSmsActivity;
import com.example.hikvision.activitys.LoginActivity;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;

import org.json.JSONObject;

/**
 * 检测没登录是否前往登录页
 */

public class CanGoToLoginActivity {
    /**
     * 是否前往登录
     */
    public boolean isGoToLoginActivity(JSONObject jsonObject) throws Exception {
        return jsonObject.has("errcode") && jsonObject.getInt("errcode") == 42001 && !(MyApplication.getTopActivity() instanceof LoginActivity) && !(MyApplication.getTopActivity() instanceof CheckSmsActivity);
    }

    public void goToLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("canBack", true);
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and removes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new DButil().updateValue(activity, "app_secret", "a");
        new DButil().updateValue(activity, "access_token", "a");
        activity.startActivity(intent);
    }


}
