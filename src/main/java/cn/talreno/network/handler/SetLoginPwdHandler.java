/*
 * Updates the login password through the update-user-info endpoint. The encrypted new password is
 * sent under newPwd as the only parameter, through an ApiRequestRunnable posted to this handler
 * after 100 ms.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class SetLoginPwdHandler extends BaseHandler {

    private String TAG = this.getClass().getSimpleName();

    /**
     * 设置登录密码
     *
     * @param ecs 加密新密码
     * @param listener
     */
    public SetLoginPwdHandler(String ecs, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlUpdateUserInfo;
        Map<String, String> param = new HashMap<>();
        param.put("newPwd", ecs);
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }
}
