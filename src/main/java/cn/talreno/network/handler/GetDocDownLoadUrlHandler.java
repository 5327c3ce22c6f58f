/*
 * Asks the document-download endpoint for a document's download address. It sends docId and the
 * equipId argument through an ApiRequestRunnable posted to this handler after 100 ms.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class GetDocDownLoadUrlHandler extends BaseHandler {

    public GetDocDownLoadUrlHandler(int docId, String equipId, TSealNetworkListener listener) {
        super(listener);
        Map unreadDocListParams = new HashMap<>();
        String url = NetApplication.getInstance().getAllUrlInfo().urlDocDownLoad;
        unreadDocListParams.put("docId", docId);
        // The value passed as equipId goes out under the key email.
        unreadDocListParams.put("email", equipId);
        mRunnable = new ApiRequestRunnable(this, url, unreadDocListParams, 102);
        postDelayed(mRunnable, 100);
    }

}
