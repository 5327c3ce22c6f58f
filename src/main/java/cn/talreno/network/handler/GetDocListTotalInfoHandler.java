/*
 * Requests the unread-document summary from its endpoint with an empty parameter map. The request
 * runs as an ApiRequestRunnable posted to this handler after 100 ms, with reply handling inherited
 * from BaseHandler.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;

public class GetDocListTotalInfoHandler extends BaseHandler {
    private String TAG = this.getClass().getSimpleName();

    public GetDocListTotalInfoHandler(String token, String equipId, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetUnReadDocs;
        HashMap<String, String> unreadDocListParams = new HashMap<>();
        mRunnable = new ApiRequestRunnable(this, url, unreadDocListParams, 102);
        postDelayed(mRunnable, 100);
    }
}
