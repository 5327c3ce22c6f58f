package com.example.hikvision.huhq.cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import com.example.hikvision.R;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Base of the share themes: shares the collected content to the platform set in it, or, when
 * none is set, shows the theme's platform page to pick one.
 */
public abstract class OnekeyShareThemeImpl {
    protected HashMap<String, Object> shareParamsMap;
    protected boolean disableSSO;
    protected Context context;

    public void setShareParamsMap(HashMap<String, Object> shareParamsMap) {
        this.shareParamsMap = shareParamsMap;
    }

    public void setDisableSSOWhenAuthorize(boolean disableSSO) {
        this.disableSSO = disableSSO;
    }

    public void show(Context context) {
        this.context = context;
        Object name = shareParamsMap.get("platform");
        Platform platform = name == null ? null : ShareSDK.getPlatform(String.valueOf(name));
        if (platform != null) {
            share(platform);
        } else {
            showPlatformPage(context);
        }
    }

    /** Shows the page listing the platforms; picking one calls share. */
    protected abstract void showPlatformPage(Context context);

    /** Shares the non-empty fields to platform and tells the user it was shared. */
    public void share(Platform platform) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : shareParamsMap.entrySet()) {
            if (entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        params.put("platform", platform.getName());
        platform.SSOSetting(disableSSO);
        platform.share(new Platform.ShareParams(params));
        Toast.makeText(context, R.string.onekey_share_completed, Toast.LENGTH_SHORT).show();
    }
}
