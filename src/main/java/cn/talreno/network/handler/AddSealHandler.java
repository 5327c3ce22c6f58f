package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存印章到账户
 */
public class AddSealHandler extends BaseHandler {

    /**
     * url is the OSS key of the seal image; the int values are sent as Integers.
     */
    public AddSealHandler(String url, int isDefault, int type, int sealWay, TSealNetworkListener listener) {
        super(listener);
        String requestUrl = NetApplication.getInstance().getAllUrlInfo().urlSaveAccountSeal;
        Map params = new HashMap<>();
        params.put("url", url);
        params.put("isDefault", isDefault);
        params.put("type", type);
        params.put("sealWay", sealWay);
        mRunnable = new ApiRequestRunnable(this, requestUrl, params, 102);
        postDelayed(mRunnable, 100);
    }
}
