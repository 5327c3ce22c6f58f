/*
 * Holds one order line item as eight String fields with plain getters and setters and no other
 * behaviour. Getters are grouped before setters and in a different order, so each pair must be
 * found by name rather than by position. All values start null and are stored unchanged.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

public class SapItemBean implements Serializable {
    /**
     * amount and num are text, so totals such as amount times num need parsing by the caller;
     * nothing here checks that they are numeric.
     */
    private String amount;
    private String creditStatus;
    private String deliveryStatus;
    /**
     * denyReason is independent of creditStatus; setting one does not clear or require the other.
     */
    private String denyReason;
    private String itemPreference;
    private String num;
    private String orderSapType;
    private String productName;

    public String getAmount(){
        return this.amount;
    }

    public String getCreditStatus(){
        return this.creditStatus;
    }

    public String getDenyReason(){
        return this.denyReason;
    }

    public String getItemPreference(){
        return this.itemPreference;
    }

    public String getNum(){
        return this.num;
    }

    public String getOrderSapType(){
        return this.orderSapType;
    }

    public String getDeliveryStatus(){
        return this.deliveryStatus;
    }

    public String getProductName(){
        return this.productName;
    }

    public void setNum(String num){
        this.num = num;
    }

    public void setDenyReason(String denyReason){
        this.denyReason=denyReason;
    }

    public void setAmount(String amount){
        this.amount=amount;
    }

    public void setCreditStatus(String creditStatus){
        this.creditStatus=creditStatus;
    }

    public void setDeliveryStatus(String deliveryStatus){
        this.deliveryStatus=deliveryStatus;
    }

    public void setItemPreference(String itemPreference){
        this.itemPreference=itemPreference;
    }

    public void setOrderSapType(String orderSapType){
        this.orderSapType=orderSapType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
