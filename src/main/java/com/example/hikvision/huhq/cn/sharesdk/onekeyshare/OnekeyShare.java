package com.example.hikvision.huhq.cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

/**
 * One-key share: collects what to share, then show() shares it to the chosen platform, or lets
 * the user pick a platform first when none was set.
 */
public class OnekeyShare {
    private final HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
    private boolean disableSSO;

    /** Authorise through the web page rather than the platform's own app. */
    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        shareParamsMap.put("title", title);
    }

    /** Link opened from the title. */
    public void setTitleUrl(String titleUrl) {
        shareParamsMap.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        shareParamsMap.put("text", text);
    }

    /** Local image file. */
    public void setImagePath(String imagePath) {
        shareParamsMap.put("imagePath", imagePath);
    }

    /** Network image. */
    public void setImageUrl(String imageUrl) {
        shareParamsMap.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        shareParamsMap.put("url", url);
    }

    public void setComment(String comment) {
        shareParamsMap.put("comment", comment);
    }

    /** Name of the site the content comes from. */
    public void setSite(String site) {
        shareParamsMap.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        shareParamsMap.put("siteUrl", siteUrl);
    }

    /** Shares straight to this platform (a platform NAME) instead of showing the platform list. */
    public void setPlatform(String platform) {
        shareParamsMap.put("platform", platform);
    }

    public void show(Context context) {
        OnekeyShareThemeImpl themeImpl = OnekeyShareTheme.CLASSIC.getImpl();
        themeImpl.setShareParamsMap(shareParamsMap);
        themeImpl.setDisableSSOWhenAuthorize(disableSSO);
        themeImpl.show(context);
    }
}
