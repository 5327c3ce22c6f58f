/*
 * Requests the interface version for this project: the URL comes from getUrlGetInterfaceVersion()
 * rather than the shared URL info, the project id is the only parameter, and the request is posted
 * with a delay of 100.
 */
package cn.talreno.network.handler.itsm;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public class GetInterfaceVersionHandler extends BaseHandler {

    public GetInterfaceVersionHandler(TSealNetworkListener mListener) {
        super(mListener);
        String url = NetApplication.getInstance().getUrlGetInterfaceVersion();
        Map<String, String> params = new HashMap<>();
        params.put("projectId", NetApplication.getInstance().getProjectId());
        mRunnable = new ApiRequestRunnable(this, url, params, 102);
        postDelayed(mRunnable, 100L);
    }

}
