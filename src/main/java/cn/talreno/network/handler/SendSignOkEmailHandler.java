/*
 * Queues one request that asks the server to mail the signed document docId, sent as an Integer.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送签署完成邮件. listener may be null.
 */
public class SendSignOkEmailHandler extends BaseHandler {

    public SendSignOkEmailHandler(int docId, TSealNetworkListener listener) {
        // A null listener is allowed because BaseHandler checks mListener before each callback;
        // the reply is then dropped.
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlSendEmail;
        Map params = new HashMap<>();
        params.put("docId", docId);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }
}
