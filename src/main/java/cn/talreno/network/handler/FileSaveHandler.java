/*
 * Asks the file-save endpoint to store the given file: the constructor puts it under the file key
 * and posts an ApiRequestRunnable to this handler after 100 ms, passing 7 as the last argument.
 */
package cn.talreno.network.handler;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

public class FileSaveHandler extends BaseHandler {
    /**
     * Name of the reply field that holds the download address.
     */
    public static final String RESP_DOWN_URL = "downUrl";// 返回下载地址

    public FileSaveHandler(String file, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlFileSave;
        Map<String, String> param = new HashMap<>();
        param.put("file", file);
        mRunnable = new ApiRequestRunnable(this, url, param, 7);
        postDelayed(mRunnable, 100);
    }
}
