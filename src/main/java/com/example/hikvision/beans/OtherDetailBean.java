/*
 * Holds one detail line as plain strings. Setters store values as given, with no parsing or
 * checks, and getters return them unchanged. Because the class is Serializable, all nine fields
 * travel with the enclosing OtherBean when it is put in an extra.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * One detail line of an OtherBean. All fields are text.
 */
public class OtherDetailBean implements Serializable {

    /**
     * amount is text, so a caller that adds up or formats amounts must parse it and cope with null
     * or non-numeric values.
     */
    private String amount;
    private String createDate;
    /**
     * Sits beside createDate; nothing here derives one from the other, so each is set on its own.
     */
    private String createDateStr;
    private String orderType;
    private String orderTypeNameBoth;
    private String productName;
    private String productSid;
    private String sapId;
    private String sapType;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderTypeNameBoth(String orderTypeNameBoth) {
        this.orderTypeNameBoth = orderTypeNameBoth;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductSid() {
        return productSid;
    }

    public void setProductSid(String productSid) {
        this.productSid = productSid;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public void setSapType(String sapType) {
        this.sapType = sapType;
    }
}
