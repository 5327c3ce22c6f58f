/*
 * Sends a merge-seal request split over two maps: location, account, certificate, session token,
 * device id and colour go into url_params, while main and minor go into body_params. Both maps
 * reach ApiRequestRunnable with code 7, and the call is posted with a delay of 100.
 */
package cn.talreno.network.handler.TechOpenApi;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.enums.EnumHandSignColor;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public class TechMergeSealHandler extends BaseHandler {

    public TechMergeSealHandler( String main, String minor, String location, String accountId,String certId, EnumHandSignColor signColor, TSealNetworkListener mListener) {
        super(mListener);
        String url =NetApplication.getInstance().getAllUrlInfo().techAddImgMergeSealUrl;
        Map<String, String> url_params = new HashMap<>();
        url_params.put("location", location);
        url_params.put("accountId", accountId);
        url_params.put("certId", certId);
        // The token and the device UUID are read from NetApplication when the handler is built, so
        // a token changed later is not seen by this request.
        url_params.put("token", NetApplication.getInstance().getToken());
        url_params.put("equipId", NetApplication.getInstance().getDeviceUuid());
        // value() is turned into a String by concatenation, and a null signColor makes this line
        // throw NullPointerException.
        url_params.put("color", signColor.value() + "");
        Map<String, String> body_params = new HashMap<>();
        body_params.put("main", main);
        body_params.put("minor", minor);
        mRunnable = new ApiRequestRunnable(this, url, body_params,url_params, 7);
        postDelayed(mRunnable, 100L);
    }

}
