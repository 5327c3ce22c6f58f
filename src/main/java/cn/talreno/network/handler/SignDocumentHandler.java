package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 签署文档
 */
public class SignDocumentHandler extends BaseHandler {

    /**
     * signPwd is already the md5 of the signing password. docId and page go as Integers, x and y
     * as Floats.
     */
    public SignDocumentHandler(int docId, String email, String signPwd, String sealId, int page, float x, float y,
                               TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlSign;
        Map params = new HashMap<>();
        params.put("docId", docId);
        params.put("email", email);
        params.put("signPwd", signPwd);
        params.put("sealId", sealId);
        params.put("page", page);
        params.put("x", x);
        params.put("y", y);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }
}
