/*
 * Queues a request asking the server to send a code to mobile, and passes the reply to the
 * listener through BaseHandler.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送手机验证码
 */
public class GetCheckCodeByMobileHandler extends BaseHandler {

    /**
     * type is sent as an Integer (0 = login code).
     */
    public GetCheckCodeByMobileHandler(String mobile, int type, TSealNetworkListener listener) {
        super(listener);
        // Read at construction time, so this is the address held when this handler is built.
        String url = NetApplication.getInstance().getAllUrlInfo().urlSendCodeMobile;
        Map params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }
}
