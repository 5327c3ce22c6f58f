/*
 * Data holder made only of strings. Each field has a setter, and every field except itemId also
 * has a getter.
 */
package com.example.hikvision.beans;

/**
 * One order line shown by OrderItemsActivity: image, title, price, quantity and status, all as text.
 */
public class ItemBean {

    /**
     * itemId has only a setter, so it can be stored but not read through this class.
     */
    private String itemId;
    private String img;
    private String title;
    /**
     * price and itemNum are text, so a caller must parse them before doing any arithmetic.
     */
    private String price;
    private String itemNum;
    private String itemstatus;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItemNum() {
        return itemNum;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public String getItemstatus() {
        return itemstatus;
    }

    public void setItemstatus(String itemstatus) {
        this.itemstatus = itemstatus;
    }
}
