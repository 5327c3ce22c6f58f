/*
 * Models one flash-sale item as plain fields: prices and discount as text, count as an int, the
 * two countdowns as longs in seconds, and two eligibility flags. Nothing here counts the timers
 * down; restSeconds and restSecondsEnd change only through their setters.
 */
package com.example.hikvision.beans;

/**
 * One flash-sale item. restSeconds counts down to the start and restSecondsEnd to the end;
 * userAllow and userAmountValid say whether this user may take part.
 */
public class SaleActivityBean {

    private String id;
    private String title;
    private String nowPrice;
    private String oldPrice;
    private String picUrl;
    private String discount;
    /**
     * The int and boolean fields default to 0 and false. An item whose setters were never called
     * therefore reads as zero count, not allowed and not amount-valid.
     */
    private int count;
    /**
     * A long holds large second counts without overflow. For example, 90061 seconds splits into 1
     * day, 1 hour, 1 minute and 1 second (86400 + 3600 + 60 + 1).
     */
    private long restSeconds;
    private long restSecondsEnd;
    private boolean userAllow;
    private boolean userAmountValid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getRestSeconds() {
        return restSeconds;
    }

    public void setRestSeconds(long restSeconds) {
        this.restSeconds = restSeconds;
    }

    public long getRestSecondsEnd() {
        return restSecondsEnd;
    }

    public void setRestSecondsEnd(long restSecondsEnd) {
        this.restSecondsEnd = restSecondsEnd;
    }

    public boolean getUserAllow() {
        return userAllow;
    }

    public void setUserAllow(boolean userAllow) {
        this.userAllow = userAllow;
    }

    public boolean getUserAmountValid() {
        return userAmountValid;
    }

    public void setUserAmountValid(boolean userAmountValid) {
        this.userAmountValid = userAmountValid;
    }
}
