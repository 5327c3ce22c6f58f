/*
 * Holds one shopping list entry: title, description, two spec lines, promotion text, count,
 * prices, and a cart key and type, all as Strings, plus a promotion flag. The ten-argument
 * constructor fills every String field in parameter order, while the promotion flag can only be
 * set through its setter. Getters and setters pass values through without checks.
 */
package com.example.hikvision.beans;

import com.example.hikvision.interFace.Bean;

public class ShoppingListBean implements Bean {

    /**
     * Defaults to false and is not a constructor parameter, so an entry built with the
     * ten-argument constructor counts as non-promotional until setIsPromotion(true) is called.
     */
    private boolean isPromotion;//是否促销
    private String mShoppingTitle;//商品标题
    private String mShoppingDesc;//商品描述
    private String mItem01;//商品规格1
    private String mItem02;//商品规格2
    private String mSaleCountent;//促销内容描述
    private String mItemCount;//商品数量
    /**
     * Both prices are Strings and independent. Nothing derives the total from the sale price and
     * item count, so keeping them consistent is up to the code that sets them.
     */
    private String mSalePrice;//促销价格
    private String mTotlePrice;//购物车价格
    /**
     * Cart key and type are plain text with no uniqueness or format check in this class.
     */
    private String mShoppingCartKey;
    private String mShoppingCartType;

    /**
     * Leaves all String fields null and the promotion flag false.
     */
    public ShoppingListBean() {
    }

    /**
     * Arguments are positional and all Strings, so swapping two of them, such as the sale and
     * total prices, compiles and is stored without error.
     */
    public ShoppingListBean(String mShoppingTitle,
                            String mShoppingDesc,
                            String mItem01,
                            String mItem02,
                            String mSaleCountent,
                            String mItemCount,
                            String mSalePrice,
                            String mTotlePrice,
                            String mShoppingCartKey,
                            String mShoppingCartType) {

        this.mShoppingTitle = mShoppingTitle;
        this.mShoppingDesc = mShoppingDesc;
        this.mItem01 = mItem01;
        this.mItem02 = mItem02;
        this.mSaleCountent = mSaleCountent;
        this.mItemCount = mItemCount;
        this.mSalePrice = mSalePrice;
        this.mTotlePrice = mTotlePrice;
        this.mShoppingCartKey = mShoppingCartKey;
        this.mShoppingCartType = mShoppingCartType;
    }

    public boolean isPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(boolean isPromotion) {
        this.isPromotion = isPromotion;
    }

    public String getmShoppingTitle() {
        return mShoppingTitle;
    }

    public void setmShoppingTitle(String shoppingTitle) {
        this.mShoppingTitle = shoppingTitle;
    }

    public String getmShoppingDesc() {
        return mShoppingDesc;
    }

    public void setmShoppingDesc(String shoppingDesc) {
        this.mShoppingDesc = shoppingDesc;
    }

    public String getmItem01() {
        return mItem01;
    }

    public void setmItem01(String item01) {
        this.mItem01 = item01;
    }

    public String getmItem02() {
        return mItem02;
    }

    public void setmItem02(String item02) {
        this.mItem02 = item02;
    }

    public String getmSaleCountent() {
        return mSaleCountent;
    }

    public void setmSaleCountent(String saleCountent) {
        this.mSaleCountent = saleCountent;
    }

    public String getmItemCount() {
        return mItemCount;
    }

    public void setmItemCount(String itemCount) {
        this.mItemCount = itemCount;
    }

    public String getmSalePrice() {
        return mSalePrice;
    }

    public void setmSalePrice(String salePrice) {
        this.mSalePrice = salePrice;
    }

    public String getmTotlePrice() {
        return mTotlePrice;
    }

    public void setmTotlePrice(String totlePrice) {
        this.mTotlePrice = totlePrice;
    }

    public String getmShoppingCartKey() {
        return mShoppingCartKey;
    }

    public void setmShoppingCartKey(String shoppingCartKey) {
        this.mShoppingCartKey = shoppingCartKey;
    }

    public String getmShoppingCartType() {
        return mShoppingCartType;
    }

    public void setmShoppingCartType(String shoppingCartType) {
        this.mShoppingCartType = shoppingCartType;
    }
}
