/*
 * Requests one page of templates of a given type from the template-page endpoint, paged by
 * startIndex and pageSize, through an ApiRequestRunnable posted after 100 ms.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.enums.Template.EnumTemplateType;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取模版
 */
public class GetTemplatePageHandler extends BaseHandler {

    public GetTemplatePageHandler(int startIndex , int pageSize, EnumTemplateType type, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetTemplatePage;
        Map param = new HashMap<>();
        param.put("startIndex", startIndex);
        param.put("pageSize", pageSize);
        // type.value() is sent rather than the enum, so a null type throws NullPointerException
        // here, before anything is posted.
        param.put("type", type.value());
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }
}
