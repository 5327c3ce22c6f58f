/* Stand-in for the androidpn push client's XmppManager, with this app's additions (not served by any registry): only the members this project calls. */
package org.androidpn.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the push server is: its host name and the port of its web API
 * (http://host:webPort/msggeneral.api, /msglist.api, /msgdetail.api).
 * Read from the client's settings (shared preferences {@link #PREFS_NAME}, keys
 * {@link #KEY_XMPP_HOST} and {@link #KEY_WEB_PORT}); without them the defaults below apply.
 */
public class XmppManager {
    public static final String PREFS_NAME = "androidpn_client";
    public static final String KEY_XMPP_HOST = "XMPP_HOST";
    public static final String KEY_WEB_PORT = "WEB_PORT";

    public static final String DEFAULT_XMPP_HOST = "push.example";
    public static final int DEFAULT_WEB_PORT = 8080;

    private final String xmppHost;
    private final int webPort;

    public XmppManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        xmppHost = prefs.getString(KEY_XMPP_HOST, DEFAULT_XMPP_HOST);
        webPort = prefs.getInt(KEY_WEB_PORT, DEFAULT_WEB_PORT);
    }

    public String getXmppHost() {
        return xmppHost;
    }

    public int getWebPort() {
        return webPort;
    }
}
