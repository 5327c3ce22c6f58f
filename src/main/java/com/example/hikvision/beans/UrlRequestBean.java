package com.example.hikvision.beans;

import android.app.Activity;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for UrlRequestManager: the screen that asked, the full url, the form parameters and
 * the callbacks. Parameters may still be added after addRequest; the manager reads them when it
 * sends the request.
 */
public class UrlRequestBean {

    /**
     * Set to true to drop a superseded request: the manager then calls none of its callbacks.
     */
    public boolean isCanel = false;

    /**
     * false (default) sends a form POST; true sends a GET with the parameters in the query string.
     */
    public boolean isGet = false;

    private Activity activity;
    private String url;
    private Options options;
    // Insertion order is kept; adding a key again replaces its value.
    private Map<String, String> params = new LinkedHashMap<String, String>();

    public UrlRequestBean(Activity activity, String url, Options options) {
        this.activity = activity;
        this.url = url;
        this.options = options;
    }

    public void addKeyValuePair(String key, String value) {
        synchronized (params) {
            params.put(key, value);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public String getUrl() {
        return url;
    }

    public Options getOptions() {
        return options;
    }

    /**
     * A copy of the parameters as they are now.
     */
    public Map<String, String> getParams() {
        synchronized (params) {
            return new LinkedHashMap<String, String>(params);
        }
    }

    /**
     * Callbacks of one request, all called on the UI thread.
     */
    public static abstract class Options {

        /**
         * Called just before the request is sent.
         */
        public void beforeRequest() {
        }

        /**
         * The reply body parsed as JSON. errcode/errmsg are left to the caller.
         */
        public abstract void onGetData(JSONObject json);

        /**
         * Network failure, an HTTP error status, or a reply that is not JSON.
         */
        public abstract void onError();

        /**
         * The server said the session is over (errcode 42001); the login screen opens right
         * after this.
         */
        public void beforeGOlogin() {
        }
    }
}
