/*
 * Wraps navigation in static helpers, each building an Intent and calling startActivity on the
 * given context. Most helpers name an activity class directly. The email and dial helpers instead
 * set an action and a URI and let the system choose the app. Only startWebView and startBindMobile
 * attach extra data.
 */
package com.example.hikvision.aftersale.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.example.hikvision.activitys.BindMobileActivity;
import com.example.hikvision.activitys.ExchangeProDetailActivity;
import com.example.hikvision.activitys.PersonalSettingActivity;
import com.example.hikvision.aftersale.activities.AfterServiceActivity;
import com.example.hikvision.aftersale.activities.FeedbackActivity;
import com.example.hikvision.aftersale.activities.WebViewActivity;
import com.example.hikvision.huhq.ui.CashGiftActivity;
import com.example.hikvision.huhq.ui.InventoryActivity;

public class Redirect {
    public static void startAfterService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AfterServiceActivity.class);
        context.startActivity(intent);
    }

    public static void startWebView(Context context, Bundle bundle) {
        Intent intent = new Intent();
        // The whole bundle is nested under one key rather than merged, so the receiver must fetch
        // it as a Bundle before reading keys such as WEBVIEW_URL.
        intent.putExtra(Constants.Bundle.WEBVIEW_DATA,bundle);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    public static void startFeedback(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    public static void startSendEmail(Context context, String mailTo) {
        Intent intent = new Intent();
        // ACTION_SENDTO with a mailto URI narrows the choice to mail apps. The address is
        // concatenated without encoding, so a null mailTo yields the text mailto:null.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + mailTo));
        context.startActivity(intent);
    }

    public static void startCallPhone(Context context,String phone){
        Intent intent = new Intent();
        // ACTION_DIAL opens the dialer with the number filled in but places no call. startActivity
        // throws ActivityNotFoundException if no app handles it.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phone));
        context.startActivity(intent);

    }

    public static void startInventoryList(Context context){
        Intent intent = new Intent();
        intent.setClass(context,InventoryActivity.class);
        context.startActivity(intent);
    }

    public static void startPersonSetting(Context context){
        Intent intent = new Intent();
        intent.setClass(context,PersonalSettingActivity.class);
        context.startActivity(intent);
    }

    public static void startCashGift(Context context){
        Intent intent = new Intent();
        intent.setClass(context,CashGiftActivity.class);
        context.startActivity(intent);
    }

    public static void startExchangeProDetail(Context context) {
        Intent intent = new Intent();
        intent.setClass(context,ExchangeProDetailActivity.class);
        context.startActivity(intent);
    }

    public static void startBindMobile(Context context, String from) {
        Intent intent = new Intent();
        intent.setClass(context, BindMobileActivity.class);
        // This key is a literal rather than a Constants.Bundle entry, so the receiver must read
        // exactly "from".
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
