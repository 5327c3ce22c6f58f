/*
 * Fetches one page of the typed document list at a single endpoint. One constructor filters by
 * type and the other by docId, and both page with startIndex and pageSize. Each posts an
 * ApiRequestRunnable to this handler after 100 ms, and reply handling is inherited from
 * BaseHandler.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class GetDocListHandler extends BaseHandler {

    private String TAG = this.getClass().getSimpleName();


    /**
     * Sends only type, pageSize and startIndex, all as Integers, which is why the map is raw.
     */
    public GetDocListHandler(String token, String equipId, int type, int startIndex, int pageSize, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetTypeDocList;
        Map param = new HashMap<>();
        param.put("type", type);
        param.put("pageSize", pageSize);
        param.put("startIndex", startIndex);
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }

    /**
     * Uses the same endpoint and paging keys, but sends docId in place of type.
     */
    public GetDocListHandler(int docId, int startIndex, int pageSize, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetTypeDocList;
        Map unreadDocListParams = new HashMap<>();
        unreadDocListParams.put("docId", docId);
        unreadDocListParams.put("pageSize", pageSize);
        unreadDocListParams.put("startIndex", startIndex);
        mRunnable = new ApiRequestRunnable(this, url, unreadDocListParams, 102);
        postDelayed(mRunnable, 100);
    }
}
