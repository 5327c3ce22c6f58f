package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 压缩手写印章. The reply carries img1, the OSS key of the processed image.
 */
public class CompressSealHandler extends BaseHandler {

    /**
     * orginSeal is the OSS key of the uploaded picture; color and isUpload go as Integers.
     */
    public CompressSealHandler(String orginSeal, int color, int isUpload, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlCompressSeal;
        Map params = new HashMap<>();
        params.put("orginSeal", orginSeal);
        params.put("color", color);
        params.put("isUpload", isUpload);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }
}
