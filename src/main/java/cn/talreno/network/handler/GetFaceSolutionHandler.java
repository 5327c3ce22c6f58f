/*
 * Requests the face verification method by posting an ApiRequestRunnable with an empty parameter
 * map after 100 ms.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;

/**
 * 获取人脸验证方式
 */
public class GetFaceSolutionHandler extends BaseHandler {
    /**
     * Name of the reply field that holds the verification method.
     */
    public static final String RESP_SOLUTION = "solution";

    public GetFaceSolutionHandler(TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetFaceSolution;
        HashMap<String, String> param = new HashMap<>();
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }
}
