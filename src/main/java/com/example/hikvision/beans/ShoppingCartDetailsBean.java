/*
 * Represents one shopping cart line with display text, price, count, image, shop and type fields
 * plus a selection flag. Instances come either from the empty constructor, which keeps
 * mstopProFlag at "0", or from the nine-argument constructor, which overwrites it with whatever is
 * passed. Getters and setters store values unchanged, and toString prints a subset of the fields.
 */
package com.example.hikvision.beans;

import com.example.hikvision.interFace.Bean;

public class ShoppingCartDetailsBean implements Bean {
    /**
     * Selection state. It is false on creation by either constructor, and only setChecked changes
     * it.
     */
    private boolean isChecked;
    private String mTitle;
    private String mPrice;
    private String mCount;
    /**
     * mImageId is a String, and the bean does not resolve or check it.
     */
    private String mImageId;
    private boolean mIsPromotion;
    private String mItemId;
    private String mSaleType;
    private String mshopId;
    private String mcartItemType;
    /**
     * The "0" default only survives the no-argument constructor. The full constructor assigns its
     * last argument here, so passing null leaves the flag null.
     */
    private String mstopProFlag = "0";//停产标志
    private String mSkuId;

    public ShoppingCartDetailsBean() {
    };

    /**
     * Sets nine fields in parameter order. mItemId and mSkuId are not parameters and stay null
     * until their setters run, and isChecked stays false.
     */
    public ShoppingCartDetailsBean(
            String title,
            String price,
            String count,
            String imageId,
            boolean isPromotion,
            String saleType,
            String mshopId,
            String mcartItemType,
            String mstopProFlag){

        this.mTitle = title;
        this.mPrice = price;
        this.mCount = count;
        this.mImageId = imageId;
        this.mIsPromotion = isPromotion;
        this.mSaleType = saleType;
        this.mshopId = mshopId;
        this.mcartItemType = mcartItemType;
        this.mstopProFlag = mstopProFlag;
    }

    public String getmSkuId() {
        return mSkuId;
    }

    public void setmSkuId(String mSkuId) {
        this.mSkuId = mSkuId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String title) {
        this.mTitle = title;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String price) {
        this.mPrice = price;
    }

    public String getmCount() {
        return mCount;
    }

    public void setmCount(String count) {
        this.mCount = count;
    }

    public String getmImageId() {
        return mImageId;
    }

    public void setmImageId(String imageId) {
        this.mImageId = imageId;
    }

    public boolean getmIsPromotion() {
        return mIsPromotion;
    }

    public void setmIsPromotion(boolean isPromotion) {
        this.mIsPromotion = isPromotion;
    }

    public String getmItemId() {
        return mItemId;
    }

    public void setmItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public String getmSaleType() {
        return mSaleType;
    }

    public void setmSaleType(String mSaleType) {
        this.mSaleType = mSaleType;
    }

    public String getmshopId() {
        return mshopId;
    }

    public void setmshopId(String mshopId) {
        this.mshopId = mshopId;
    }

    public String getmcartItemType() {
        return mcartItemType;
    }

    public void setmcartItemType(String mcartItemType) {
        this.mcartItemType = mcartItemType;
    }

    public String getmstopProFlag() {
        return mstopProFlag;
    }

    public void setmstopProFlag(String mstopProFlag) {
        this.mstopProFlag = mstopProFlag;
    }

    /**
     * Leaves out isChecked, mItemId, mstopProFlag and mSkuId. mIsPromotion is printed inside
     * quotes, e.g. mIsPromotion='false', and null fields print as the word null.
     */
    @Override
    public String toString() {
        return "ShoppingCartDetailsBean{" +
                "mTitle='" + mTitle + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mCount='" + mCount + '\'' +
                ", mImageId='" + mImageId + '\'' +
                ", mIsPromotion='" + mIsPromotion + '\'' +
                ", mSaleType='" + mSaleType + '\'' +
                ", mshopId='" + mshopId + '\'' +
                ", mcartItemType='" + mcartItemType+
                '}';
    }


}
