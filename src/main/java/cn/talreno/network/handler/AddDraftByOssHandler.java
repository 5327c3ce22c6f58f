/*
 * Queues one request that registers a draft from a file key that is already stored, sending
 * docName and ossKey as strings; BaseHandler routes the reply.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过OSS key新增草稿. The reply carries docId.
 */
public class AddDraftByOssHandler extends BaseHandler {

    public AddDraftByOssHandler(String docName, String ossKey, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlSaveFileByOss;
        Map<String, String> params = new HashMap<>();
        params.put("docName", docName);
        params.put("ossKey", ossKey);
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        // The request runs 100 ms later on the main Looper, after the constructor has returned.
        postDelayed(mRunnable, 100);
    }
}
