/*
 * Holds one delivery record as thirteen String fields, each with a getter and a setter that read
 * or write it through this. There is only the default constructor, so every field starts null
 * until its setter is called. No field is validated, converted or cross-checked against another.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

public class SapDeliveryBean implements Serializable {

    /**
     * The date fields are already text and nothing here parses them, so ordering or comparing
     * arrival and check dates needs a conversion by the caller.
     */
    private String arrivalDateStr;
    private String checkDateStr;
    private String checkStatusName;
    private String deliveryId;
    private String flight;
    private String logisticName;
    private String logisticOrderId;
    /**
     * num is a String, so a quantity such as "3" must be parsed before any arithmetic, and it may
     * be non-numeric or null.
     */
    private String num;
    private String orderSapType;
    private String orderSid;
    /**
     * Stored as given, with no format check.
     */
    private String phone;
    private String productName;
    /**
     * received is text rather than boolean, and its accepted values are not enforced here.
     */
    private String received;

    public String getArrivalDateStr() {
        return this.arrivalDateStr;
    }

    public void setArrivalDateStr(String arrivalDateStr) {
        this.arrivalDateStr = arrivalDateStr;
    }

    public String getCheckDateStr() {
        return this.checkDateStr;
    }

    public void setCheckDateStr(String checkDateStr) {
        this.checkDateStr = checkDateStr;
    }

    public String getCheckStatusName() {
        return this.checkStatusName;
    }

    public void setCheckStatusName(String checkStatusName) {
        this.checkStatusName = checkStatusName;
    }

    public String getDeliveryId() {
        return this.deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getLogisticName() {
        return this.logisticName;
    }

    public void setLogisticName(String logisticName) {
        this.logisticName = logisticName;
    }

    public String getFlight() {
        return this.flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getLogisticOrderId() {
        return this.logisticOrderId;
    }

    public void setLogisticOrderId(String logisticOrderId) {
        this.logisticOrderId = logisticOrderId;
    }

    public String getNum() {
        return this.num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getOrderSapType() {
        return this.orderSapType;
    }

    public void setOrderSapType(String orderSapType) {
        this.orderSapType = orderSapType;
    }

    public String getOrderSid() {
        return this.orderSid;
    }

    public void setOrderSid(String orderSid) {
        this.orderSid = orderSid;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getReceived() {
        return this.received;
    }

    public void setReceived(String received) {
        this.received = received;
    }
}
