/*
 * Reports device and app details (mac, version, OS, Wi-Fi list and channel) to the save-app
 * endpoint through an ApiRequestRunnable posted to this handler after 100 ms.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class ReportAppInfoHandler extends BaseHandler {
    private String TAG = this.getClass().getSimpleName();

    public ReportAppInfoHandler(String mac, String imsi, String os, double version, String wifiList,String channel, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlSaveApp;
        Map params = new HashMap<>();
        params.put("mac", mac);
        // As in LoginHandler, the double version is sent as its decimal text, so 3.0 goes out as
        // 3.0.
        params.put("version", version + "");
        params.put("os", os);
        params.put("wifilist", wifiList);
        params.put("channel", channel);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }

}
