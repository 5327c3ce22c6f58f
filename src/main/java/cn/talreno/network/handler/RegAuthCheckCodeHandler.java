/*
 * Verifies a check code against the check-code endpoint. Both constructors send email, mobile and
 * code as Strings and post an ApiRequestRunnable to this handler after 100 ms. They differ only in
 * whether an empty token entry is added.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class RegAuthCheckCodeHandler extends BaseHandler {

    private String TAG = this.getClass().getSimpleName();

    /**
     * 校验验证码
     * @param email 邮箱
     * @param code 验证码
     * @param listener 监听
     */
    public RegAuthCheckCodeHandler(String email, String mobile,String code, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlCheckCode;
        Map<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("mobile", mobile);
        param.put("code", code);
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }

    /**
     * When bLogin is false, the map also gets an empty token entry. When bLogin is true, the
     * request is identical to the one the four-argument constructor builds.
     */
    public RegAuthCheckCodeHandler(String email, String mobile, String code, boolean bLogin, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlCheckCode;
        Map<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("mobile", mobile);
        param.put("code", code);
        if(!bLogin){
            // 非登录时附带空 token
            param.put("token","");
        }
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }
}
