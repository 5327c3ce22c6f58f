/*
 * Sends idnoFaceImgKey alone to the OCR URL and posts the request with a delay of 100; the
 * constants name fields read from the reply.
 */
package cn.talreno.network.handler.faceSDK;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public class OcrHandler extends BaseHandler {

    public static final String NAME = "name";
    public static final String IDNO = "idno";
    public static final String SERVICE_ID = "serviceId";


    public OcrHandler(String idnoFaceImgKey, TSealNetworkListener mListener) {
        super(mListener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlOcr;
        Map<String, String> params = new HashMap<>();
        params.put("idnoFaceImgKey", idnoFaceImgKey);
        // This request passes true as the extra boolean argument, while OcrNativeHandler passes
        // false for the same key.
        mRunnable = new ApiRequestRunnable(this, url, params, 102, true);
        postDelayed(mRunnable, 100L);
    }

}
