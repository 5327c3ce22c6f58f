/*
 * Builds the add-receiver request from docId, email, addIndex and sequential and queues it on the
 * main Looper; BaseHandler passes the reply to the listener.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加文档签署人
 */
public class AddDocReceiverHandler extends BaseHandler {

    public AddDocReceiverHandler(int docId, String email, int addIndex, int sequential, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlSaveReceiverInfo;
        // A raw Map lets the three ints go in as Integers beside the String email.
        Map params = new HashMap<>();
        params.put("docId", docId);
        params.put("email", email);
        params.put("addIndex", addIndex);
        params.put("sequential", sequential);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }
}
