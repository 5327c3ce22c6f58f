/*
 * Plain data holder for one cash coupon. Each private field is read and written only through its
 * accessors. No checks, conversions or derived values are applied, so a parser or caller gets back
 * exactly what was set.
 */
package com.example.hikvision.huhq.json;

import java.io.Serializable;

/**
 * One cash coupon of the voucher list. Put into a Bundle as "cash_item", so it is Serializable.
 */
public class CashInfo implements Serializable {

    /**
     * Unset fields read 0 or null, so a coupon whose reply lacked a field reports status 0 or a
     * null end time rather than failing. Serializable is declared without a serialVersionUID, so
     * the runtime derives one from the class's members, and adding or removing a field changes it.
     */
    private int id;
    private int amount;
    private int couponId;
    private int status;
    private int type;
    private int needMeetAmount;
    /**
     * The time fields are kept as the strings they were set with. Nothing here parses or compares
     * them, so a caller that needs dates must parse them itself.
     */
    private String getTimeStr;
    private String userSid;
    private String validBeginTimeStr;
    private String validEndTimeStr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNeedMeetAmount() {
        return needMeetAmount;
    }

    public void setNeedMeetAmount(int needMeetAmount) {
        this.needMeetAmount = needMeetAmount;
    }

    public String getGetTimeStr() {
        return getTimeStr;
    }

    public void setGetTimeStr(String getTimeStr) {
        this.getTimeStr = getTimeStr;
    }

    public void setUserSid(String userSid) {
        this.userSid = userSid;
    }

    public void setValidBeginTimeStr(String validBeginTimeStr) {
        this.validBeginTimeStr = validBeginTimeStr;
    }

    public String getValidEndTimeStr() {
        return validEndTimeStr;
    }

    public void setValidEndTimeStr(String validEndTimeStr) {
        this.validEndTimeStr = validEndTimeStr;
    }
}
