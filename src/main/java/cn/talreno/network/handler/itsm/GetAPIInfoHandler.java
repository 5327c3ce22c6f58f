package cn.talreno.network.handler.itsm;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取接口地址信息 (host, port, OSS settings and all api urls).
 */
public class GetAPIInfoHandler extends BaseHandler {

    public GetAPIInfoHandler(String mac, String equipId, String os, int version, String wifiList, String channel, TSealNetworkListener mListener) {
        super(mListener);
        // Like the interface version, this URL is held by NetApplication, not by the url table.
        String url = NetApplication.getInstance().getUrlGetApiInfo();
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("equipId", equipId);
        params.put("os", os);
        params.put("version", version + "");
        params.put("wifilist", wifiList);
        params.put("channel", channel);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100L);
    }

}
