package com.example.hikvision.huhq.cn.sharesdk;

/**
 * What the title bar's share button shares (see huhq/widget/SharePopupWindow): title, text and
 * link. The other fields are read by the share sheet and stay null unless set.
 */
public class BaseShareContent {
    private String title;
    private String text;
    private String url;
    private String titleUrl;
    private String imageUri;
    private String imagePath;
    private String comment;
    private String site;
    private String siteUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getComment() {
        return comment;
    }

    public String getSite() {
        return site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }
}
