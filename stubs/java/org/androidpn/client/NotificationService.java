/* Stand-in for the androidpn push client's NotificationService, with this app's additions (not served by any registry): only the members this project calls. */
package org.androidpn.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push client's background service. While it runs, getNotificationService() returns it, and
 * its XmppManager tells the app where the push server's web API is.
 */
public class NotificationService extends Service {
    private static NotificationService notificationService;

    private XmppManager xmppManager;

    /**
     * The running service, or null when it has not been started or has been destroyed.
     */
    public static NotificationService getNotificationService() {
        return notificationService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        xmppManager = new XmppManager(this);
        notificationService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        notificationService = null;
        super.onDestroy();
    }

    public XmppManager getXmppManager() {
        return xmppManager;
    }
}
