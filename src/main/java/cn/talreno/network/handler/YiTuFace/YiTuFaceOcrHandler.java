/*
 * Sends a front photo with a session id to the YiTu OCR URL; the constructor both builds the
 * request and posts it with a delay of 100.
 */
package cn.talreno.network.handler.YiTuFace;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

//易图 图片id 获取
public class YiTuFaceOcrHandler extends BaseHandler {

    public YiTuFaceOcrHandler(String strSourceFile, String sessionId, TSealNetworkListener mListener) {
        super(mListener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlYituFaceOcr;
        Map<String, String> params = new HashMap<>();
        params.put("front_photo", strSourceFile);
        // sessionId travels under session_id, the same key YiTuFaceAllCompare uses.
        params.put("session_id", sessionId);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100L);
    }

}
