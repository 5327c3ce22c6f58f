/*
 * Calls the self-user-info endpoint with an empty parameter map. The request runs as an
 * ApiRequestRunnable posted to this handler after 100 ms, and the reply goes through BaseHandler's
 * inherited handling.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;

public class GetSelfUserInfoHandler extends BaseHandler {

    public GetSelfUserInfoHandler(TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetSelfUserInfo;
        HashMap<String, String> params = new HashMap<>();
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }

}
