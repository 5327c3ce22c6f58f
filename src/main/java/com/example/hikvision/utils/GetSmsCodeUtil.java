/*
 * Fills an EditText with a verification code read from incoming SMS. registeSmsListener watches
 * the SMS provider. On any change, the observer starts a loader that queries inbox messages from
 * the last two minutes, newest first. In the first body containing 验证码, the first run of four or
 * more digits is written into the field. unregisteSmsListener stops the observing, and all loading
 * goes through the Activity's LoaderManager.
 */
package com.example.hikvision.utils;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自动读取短信
 */

public class GetSmsCodeUtil {

    private Uri URI_SMS = Uri.parse("content://sms/");
    private Uri sms_uri = Uri.parse("content://sms/inbox");
    private ReadSmsContentObserver readSmsContentObserver;
    private Activity context;
    private EditText textView;

    public GetSmsCodeUtil(Activity context, EditText textView) {
        this.context = context;
        this.textView = textView;
    }

    //注册短信内容监听
    public void registeSmsListener() {
        readSmsContentObserver = new ReadSmsContentObserver(new Handler());
        context.getContentResolver().registerContentObserver(URI_SMS, true, readSmsContentObserver);
    }

    //解除绑定
    public void unregisteSmsListener() {
        // Does nothing if registeSmsListener was never called.
        if (readSmsContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(readSmsContentObserver);
        }
    }

    //内容变化监听器
    class ReadSmsContentObserver extends ContentObserver {

        public ReadSmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            ReadSmsLoaderListener readSmsLoaderListener = new ReadSmsLoaderListener();
            // Uses loader id 0, and initLoader reuses any loader already registered under that id
            // rather than creating a new one.
            context.getLoaderManager().initLoader(0, null, readSmsLoaderListener);
        }
    }

    class ReadSmsLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {

        private final String[] sms_projection = new String[]{"body"};

        private final String sms_order = "date desc";

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // Keeps only messages dated within 120000 ms (two minutes) of when the loader is
            // created.
            String sms_where = "date >" + (System.currentTimeMillis() - 120000);

            return new CursorLoader(context, sms_uri, sms_projection, sms_where, null, sms_order);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            fetchSmsCodeFromCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        private void fetchSmsCodeFromCursor(Cursor data) {
            // Walks the rows newest first and stops at the first body containing 验证码. A null or
            // empty cursor leaves the field untouched.
            if (data != null && data.moveToFirst()) {
                do {
                    String smsBody = data.getString(data.getColumnIndex("body"));
                    if (!TextUtils.isEmpty(smsBody) && smsBody.contains("验证码")) {
                        String smsCode = getSmsCode(smsBody);

                        // When no digits match, getSmsCode returns an empty string, which clears
                        // the field.
                        textView.setText(smsCode);
                        textView.setSelection(smsCode.length());
                        break;
                    }
                } while (data.moveToNext());
            }
        }

        private String getSmsCode(String body) {
            String result = "";

            // Takes the first run of four or more digits: "code 123456, valid 5 min" gives 123456,
            // and a body with only 3-digit runs gives "".
            Pattern pattern = Pattern.compile("[0-9]{4,}"); //截取4更多的数字

            Matcher matcher = pattern.matcher(body);

            while (matcher.find()) {
                String temp = matcher.group();
                if (temp != null && temp.length() >= 4) {
                    return temp;
                }
            }
            return result;
        }
    }
}
