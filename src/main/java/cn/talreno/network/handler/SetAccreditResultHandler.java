/*
 * Sends an authorization result to the accredit-result endpoint. It sends type and the
 * authenticationId, the latter under verifyCode, and posts the request after 100 ms with 108 as
 * the last argument.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权认证结果
 */
public class SetAccreditResultHandler extends BaseHandler {
    public SetAccreditResultHandler(int type, String authenticationId, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlAccreditResult;
        Map<String, String> params = new HashMap<>();
        // String.valueOf keeps the map Map<String, String>; for example, type 2 goes out as 2.
        params.put("type", String.valueOf(type));
        params.put("verifyCode", authenticationId);
        mRunnable = new ApiRequestRunnable(this, url, params, 108);
        postDelayed(mRunnable, 100);
    }
}
