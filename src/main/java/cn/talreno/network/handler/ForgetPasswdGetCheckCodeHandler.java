/*
 * Requests a forgotten-password check code by email. The constructor sends the stored token, its
 * MD5, the device UUID as equipId, the email and isNew to the send-code endpoint through an
 * ApiRequestRunnable posted after 100 ms. Reply handling is inherited from BaseHandler.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswdGetCheckCodeHandler extends BaseHandler {
    private String TAG = this.getClass().getSimpleName();

    public ForgetPasswdGetCheckCodeHandler(String email, int isNew, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlSendCodeEmail;
        // The map is raw because isNew goes in as an Integer beside String values.
        Map params = new HashMap<>();
        params.put("token", NetApplication.getInstance().getToken());
        params.put("equipId", NetApplication.getInstance().getDeviceUuid());
        params.put("md5", NetApplication.getInstance().getTokenMD5());
        params.put("email", email);
        params.put("isNew", isNew);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }

}
