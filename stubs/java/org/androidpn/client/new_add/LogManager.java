/* Stand-in for the push client's LogManager (an addition of this app's copy of the client, not served by any registry): only the members this project calls. */
package org.androidpn.client.new_add;

import android.util.Log;

/**
 * Debug log of the push client.
 */
public class LogManager {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
