/*
 * Looks up user info by email at the TA user-info endpoint. The email passes through
 * StringHelper.replaceBlankAndBreakLine and is the only parameter. The request runs as an
 * ApiRequestRunnable posted after 100 ms, with reply handling inherited from BaseHandler.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过邮箱查询用户信息
 */
public class GetUserInfoTAHandler extends BaseHandler {
    private String TAG = this.getClass().getSimpleName();

    public GetUserInfoTAHandler(String email, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetTaUserInfo;
        Map<String, String> param = new HashMap<>();
        param.put("email", StringHelper.replaceBlankAndBreakLine(email));
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }
}
