/*
 * Sends a login request to the login endpoint. Along with the credentials, login and auth types,
 * OS, version, Wi-Fi list and channel, it sends the project id and secret from NetApplication. The
 * request runs as an ApiRequestRunnable posted after 100 ms, with 108 as its last argument, the
 * same as LogoutHandler and SetAccreditResultHandler.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class LoginHandler extends BaseHandler {

    /**
     * 登陆
     *
     * @param username 用户名
     * @param userpwd 密码
     * @param loginType 登陆验证方式
     * @param authType  authType
     * @param os 终端信息
     * @param version 版本
     * @param wifilist 设备信息
     * @param channel 渠道
     */
    public LoginHandler(String username, String userpwd,String loginType , String authType, String os, double version,
                        String wifilist, String channel, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlLogin;

        Map params = new HashMap<>();
        params.put("project_id", NetApplication.getInstance().getProjectId());
        params.put("project_secret", NetApplication.getInstance().getProjectSecret());
        params.put("username", username);
        params.put("userpwd", userpwd);
        params.put("response_type", "post");
        params.put("authType", authType);
        params.put("loginType", loginType);
        params.put("redirect_uri", "http://wwww.www.www");
        // The double version becomes text by concatenation, so 2.0 is sent as 2.0 and 1.10 as 1.1.
        params.put("version", version + "");
        params.put("os", os);
        params.put("wifilist", wifilist);
        params.put("channel", channel);
        mRunnable = new ApiRequestRunnable(this, url, params, 108);
        postDelayed(mRunnable, 100);
    }

}
