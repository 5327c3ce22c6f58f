/*
 * Requests the image of one PDF page. It sends the stored token and its MD5, the email, docId and
 * pageNum to the PDF-page endpoint through an ApiRequestRunnable posted after 100 ms. pageNum is a
 * String, so it is sent exactly as given.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class GetPdfPageImageHandler extends BaseHandler {

    private String TAG = this.getClass().getSimpleName();
    public GetPdfPageImageHandler(int docId, String pageNum, String email, TSealNetworkListener listener) {
        super(listener);

        String url = NetApplication.getInstance().getAllUrlInfo().urlGetPdfPage;
        // The map is raw because docId goes in as an Integer while the other values are Strings.
        Map params = new HashMap<>();

        params.put("token", NetApplication.getInstance().getToken());
        params.put("md5", NetApplication.getInstance().getTokenMD5());
        params.put("email", email);
        params.put("docId", docId);
        params.put("pageNum", pageNum);

        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100);
    }
}
