/*
 * Plain data holder with a getter and setter for every field and no other logic. The ints and
 * doubles can never be null, so a value that was never set reads as 0 and cannot be told apart
 * from a real 0.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * A points-exchange product. Numbers default to 0 and text to null. Passed to the detail
 * screen as the "exchange_item_info" extra, so it is Serializable.
 */
public class ExchangeProductBean implements Serializable {

    private int id;
    private int categoryId;
    /**
     * mtype and saleType are plain ints, and nothing here checks their values.
     */
    private int mtype;
    private int saleType;
    /**
     * price and priceMax are stored on their own. Nothing here checks that one is lower than the
     * other or that either is set.
     */
    private double price;
    private double priceMax;
    private String title;
    private String picUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(double priceMax) {
        this.priceMax = priceMax;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
