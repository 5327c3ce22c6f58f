/* Stand-in for the share SDK's Platform (not served by any registry): only the members this project calls.
   Nothing leaves the app: every share is logged and kept in a list that getSharedParams reads back. */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Platform {
    private static final String TAG = "ShareSDK";
    private static final List<ShareParams> sShared = new ArrayList<ShareParams>();

    private boolean ssoDisabled;

    public abstract String getName();

    /** true: authorise through the web page instead of the platform's own app. */
    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    /** Records and logs the share; the stand-in always succeeds. */
    public void share(ShareParams params) {
        synchronized (sShared) {
            sShared.add(params);
        }
        Log.i(TAG, "share to " + getName() + (ssoDisabled ? " (web authorisation)" : "") + ": " + params.toMap());
    }

    /** Every share made so far, oldest first. */
    public static List<ShareParams> getSharedParams() {
        synchronized (sShared) {
            return new ArrayList<ShareParams>(sShared);
        }
    }

    /** What is shared: title, text, url, image and so on, by key. */
    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<String, Object>(params);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(params);
        }
    }
}
