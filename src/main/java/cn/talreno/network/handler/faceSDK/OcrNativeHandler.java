/*
 * Sends recognised ID card data to the data-store URL: the constructor maps the image key, name,
 * ID number, birth date, address, nation, sex and provider id onto ocr-prefixed keys. It posts
 * them through a delayed ApiRequestRunnable.
 */
package cn.talreno.network.handler.faceSDK;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public class OcrNativeHandler extends BaseHandler {


    /*
    * {"code": 1,"msg": "成功"}
     */

    public OcrNativeHandler(String idnoFaceImgKey, String strName, String strNo, String birth, String strAddr, String minzu, String sex, String providerId, TSealNetworkListener mListener) {
        super(mListener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlEswOcrDataStore;
        Map<String, String> params = new HashMap<>();
        params.put("idnoFaceImgKey", idnoFaceImgKey);
        params.put("ocrName", strName);
        params.put("ocrIdno", strNo);
        params.put("ocrBirth", birth);
        params.put("ocrAddress", strAddr);
        // The minzu argument is sent as ocrNation.
        params.put("ocrNation", minzu);
        params.put("ocrSex", sex);
        params.put("providerId", providerId);
        // The boolean argument is false here, whereas OcrHandler passes true.
        mRunnable = new ApiRequestRunnable(this, url, params, 102, false);
        postDelayed(mRunnable, 100L);
    }

}
