/*
 * Logs out by sending only the project id and secret held by NetApplication to the logout
 * endpoint. The request is an ApiRequestRunnable posted after 100 ms, with the same last argument,
 * 108, as LoginHandler.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class LogoutHandler extends BaseHandler {

    public LogoutHandler(TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlLogout;
        Map<String, String> params = new HashMap<>();

        params.put("project_id", NetApplication.getInstance().getProjectId());
        params.put("project_secret", NetApplication.getInstance().getProjectSecret());
        mRunnable = new ApiRequestRunnable(this, url, params, 108);
        postDelayed(mRunnable, 100);
    }
}
