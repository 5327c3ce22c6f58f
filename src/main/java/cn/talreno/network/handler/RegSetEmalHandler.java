/*
 * Asks the registration-email endpoint to send mail to the given address, with the ty argument
 * sent as type. The request is an ApiRequestRunnable posted after 100 ms, and replies use
 * BaseHandler's inherited handling.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class RegSetEmalHandler extends BaseHandler {
    private String TAG = this.getClass().getSimpleName();


    public RegSetEmalHandler(String email,String ty, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlSendRegEmail;
        Map<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("type", ty);
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }
}
