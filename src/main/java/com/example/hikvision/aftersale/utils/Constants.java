/*
 * Groups string keys for Intent extras and Bundle entries; Redirect.startWebView uses
 * WEBVIEW_DATA.
 */
package com.example.hikvision.aftersale.utils;

public class Constants {
    /**
     * This name matches android.os.Bundle, so a file importing both must write Constants.Bundle.
     */
    public static class Bundle {
        public static final String WEBVIEW_DATA = "webview_data";
        public static final String WEBVIEW_URL = "webview_url";
        public static final String WEBVIEW_TITLE = "webview_title";
        public static final String SALE_ITEM_DETAIL = "sale_item_detail";
        public static final String SALE_FRAGEMENT_ID = "sale_fragment_id";
    }
}
