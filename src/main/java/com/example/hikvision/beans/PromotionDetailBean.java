/*
 * Describes one promotion product as strings plus a check flag. A selection list can flip the flag
 * with setIscheck and read it back with ischeck(), while the other fields come in through setters
 * unchanged.
 */
package com.example.hikvision.beans;

/**
 * One product of a promotion, with its check state in the selection list (note the getter
 * name ischeck()).
 */
public class PromotionDetailBean {

    private String id;
    private String itemId;
    private String name;
    private String picUrl;
    /**
     * price is kept as text, so any arithmetic on it needs parsing by the caller.
     */
    private String price;
    private String skuId;
    /**
     * Defaults to false, so a newly built item starts unchecked until setIscheck(true) is called.
     */
    private boolean ischeck;

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
