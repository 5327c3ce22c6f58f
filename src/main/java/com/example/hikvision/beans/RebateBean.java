/*
 * Carries one rebate record whose fields are all strings, stored and returned as given with no
 * parsing, validation or defaults. Because the class implements Serializable, every field is
 * written when the bean goes into an extra and is restored on the other side. This includes fields
 * that have no getter, and a field left null stays null.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * One rebate record. All fields are text. Passed as the "rebate" extra, so it is Serializable.
 */
public class RebateBean implements Serializable {

    private String id;
    private String sid;
    private String rebateId;
    private String sapId;
    private String orderSid;
    private String productSid;
    private String productName;
    /**
     * num, price and amount are independent strings. Nothing here computes amount from num and
     * price, so they can disagree if the source data does.
     */
    private String num;
    private String price;
    private String amount;
    /**
     * gmtCreate is returned exactly as set; any date parsing or formatting is left to the caller.
     */
    private String gmtCreate;
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRebateId() {
        return rebateId;
    }

    public void setRebateId(String rebateId) {
        this.rebateId = rebateId;
    }

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public String getOrderSid() {
        return orderSid;
    }

    public void setOrderSid(String orderSid) {
        this.orderSid = orderSid;
    }

    public String getProductSid() {
        return productSid;
    }

    public void setProductSid(String productSid) {
        this.productSid = productSid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
