package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传本地文件并转换为pdf. The reply carries oss_key, the OSS key of the converted pdf.
 */
public class Convert2PdfHandler extends BaseHandler {

    /**
     * The file at path is uploaded as the "file" part (request type 7), with ext and type as text.
     */
    public Convert2PdfHandler(String ext, String path, String type, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlConvertDocNoOss;
        Map<String, String> params = new HashMap<>();
        params.put("ext", ext);
        params.put("file", path);
        params.put("type", type);
        mRunnable = new ApiRequestRunnable(this, url, params, 7);
        postDelayed(mRunnable, 100);
    }
}
