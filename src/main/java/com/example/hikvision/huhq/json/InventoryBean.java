/*
 * Mutable holder for one inventory row, filled through setters and read through getters with no
 * checks or conversions. Numeric ids stay ints, and timestamps, names and the picture address stay
 * strings as given.
 */
package com.example.hikvision.huhq.json;

/**
 * One inventory row. Ids and type are numbers, the rest is text.
 */
public class InventoryBean {

    /**
     * Unset ints read 0 and unset strings null, so a row missing a field reports 0 or null rather
     * than failing.
     */
    private int id;
    private int itemId;
    private int productId;
    private int shopId;
    private int type;
    /**
     * gmtCreate and gmtModify are stored as the raw text set on them and are never parsed.
     */
    private String gmtCreate;
    private String gmtModify;
    private String itemName;
    private String picUrl;
    private String productName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModify(String gmtModify) {
        this.gmtModify = gmtModify;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
