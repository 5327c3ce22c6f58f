/*
 * Holds one product video entry as four Strings and two ints, each read and written through a
 * plain getter and setter with no checks.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

public class VideoListBean implements Serializable {
    private String picUrl;
    /**
     * vedioImg and picUrl are separate fields; neither falls back to the other when null.
     */
    private String vedioImg;
    private String productModel;
    private String productName;
    private String vedioUri;
    /**
     * playCount and productId are primitive ints, so an unset value reads as 0 rather than null
     * and cannot signal absence, and a value above Integer.MAX_VALUE cannot be stored.
     */
    private int playCount;
    private int productId;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getVedioImg() {
        return vedioImg;
    }

    public void setVedioImg(String vedioImg) {
        this.vedioImg = vedioImg;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getVedioUri() {
        return vedioUri;
    }

    public void setVedioUri(String vedioUri) {
        this.vedioUri = vedioUri;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
