/* Stand-in for the androidpn push client's ServiceManager (not served by any registry): only the members this project calls. */
package org.androidpn.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts the push client's NotificationService for the app.
 */
public class ServiceManager {
    public static final String KEY_NOTIFICATION_ICON = "NOTIFICATION_ICON";

    private final Context context;

    public ServiceManager(Context context) {
        this.context = context;
    }

    /**
     * The drawable shown on push notifications; kept in the client's settings.
     */
    public void setNotificationIcon(int iconId) {
        SharedPreferences prefs = context.getSharedPreferences(XmppManager.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_NOTIFICATION_ICON, iconId).commit();
    }

    public void startService() {
        context.startService(new Intent(context, NotificationService.class));
    }
}
