/*
 * Sends the YiTu face comparison: the constructor maps eleven inputs (identity, contact, device,
 * two session ids, an image reference, a photo and two times) to request keys. It then posts an
 * ApiRequestRunnable for the YiTu compare URL with a delay of 100.
 */
package cn.talreno.network.handler.YiTuFace;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public class YiTuFaceAllCompare extends BaseHandler {

    /**
     * Parameter names differ from the request keys: photoId is sent as image_package, phoneId as
     * devUid, time as timeOcr and page as frontPhoto, so callers must pass values in declared
     * order.
     */
    public YiTuFaceAllCompare(String strmobile, String strEmail, String phoneId,
                              String id, String name, String sessionId,
                              String sessionId2, String photoId, String timestart, String time,
                              String page, TSealNetworkListener mListener) {
        super(mListener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlYituFaceCompare;
        Map<String, String> params = new HashMap<>();
        params.put("strName", name);
        params.put("strId", id);
        params.put("strMobile", strmobile);
        params.put("strEmail", strEmail);
        params.put("image_package", photoId);
        params.put("devUid", phoneId);
        params.put("session_id", sessionId);
        params.put("session_id2", sessionId2);
        params.put("timeOcr", time);
         params.put("timeStart", timestart);
        params.put("frontPhoto", page);

        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100L);
    }


}
