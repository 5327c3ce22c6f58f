package cn.talreno.network;

import org.json.JSONObject;

/**
 * 网络请求结果回调. Called on the main thread by the handlers.
 */
public interface TSealNetworkListener {

    void onComplete(JSONObject json);

    void onError(JSONObject json);

    void onCancel(JSONObject json);
}
