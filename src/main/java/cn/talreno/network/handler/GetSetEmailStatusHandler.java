/*
 * Queries the email-check-status endpoint for one address. The email is the only parameter, and
 * the request runs as an ApiRequestRunnable posted after 100 ms, with reply handling inherited
 * from BaseHandler.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class GetSetEmailStatusHandler extends BaseHandler {
    private String TAG = this.getClass().getSimpleName();


    public GetSetEmailStatusHandler(String email, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetEmailCheckStatus;
        Map<String, String> param = new HashMap<>();
        param.put("email", email);
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }
}
