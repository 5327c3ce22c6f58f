package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建模板印章. The reply carries img1 (OSS key of the seal image) and sealId.
 */
public class AutoCreateTempSealHandler extends BaseHandler {

    /**
     * isSave 0 only draws a preview, 1 also saves the seal. The int values are sent as Integers.
     */
    public AutoCreateTempSealHandler(String email, String templateName, int isSave, String typeName, String rune,
                                     int color, int isDefault, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlAutoCreateTempSeal;
        Map params = new HashMap<>();
        params.put("email", email);
        params.put("templateName", templateName);
        params.put("isSave", isSave);
        params.put("typeName", typeName);
        params.put("rune", rune);
        params.put("color", color);
        params.put("isDefault", isDefault);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }
}
