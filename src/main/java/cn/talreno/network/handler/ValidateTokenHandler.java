package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证token是否有效
 */
public class ValidateTokenHandler extends BaseHandler {

    /**
     * Sends the project id and secret like logout, with request type 108; the held token is added
     * by the runnable.
     */
    public ValidateTokenHandler(TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlValidateToken;
        Map<String, String> params = new HashMap<>();
        params.put("project_id", NetApplication.getInstance().getProjectId());
        params.put("project_secret", NetApplication.getInstance().getProjectSecret());
        mRunnable = new ApiRequestRunnable(this, url, params, 108);
        postDelayed(mRunnable, 100);
    }
}
