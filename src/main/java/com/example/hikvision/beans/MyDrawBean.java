package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * Carries one draw record as eight string fields with getters and setters. It implements
 * Serializable, with no serialVersionUID, so changing the field list stops earlier serialized
 * instances from being read.
 */
public class MyDrawBean implements Serializable {

    /**
     * amount : 0
     * createDateStr : 2018-12-25
     * gmtCreate : 1545703467702
     * lotteryId : 1
     * lotteryTitle : 摇摇乐
     * prizeTitle : 四等奖
     * sapId : Q1812200005
     * sid : Q1812200005
     */

    private String amount;
    /**
     * Every field is a String, amount included, so numeric values such as the sample amount of 0
     * must be parsed before use.
     */
    private String createDateStr;
    /**
     * gmtCreate is text although the sample shows a long run of digits, so parse it before
     * comparing.
     */
    private String gmtCreate;
    private String lotteryId;
    private String lotteryTitle;
    private String prizeTitle;
    /**
     * sapId and sid share a value in the sample above, but they are stored and set separately.
     */
    private String sapId;
    private String sid;

    public String getLotteryTitle() {
        return lotteryTitle;
    }

    public void setLotteryTitle(String lotteryTitle) {
        this.lotteryTitle = lotteryTitle;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getLotteryId() {
        return lotteryId;
    }

    public void setLotteryId(String lotteryId) {
        this.lotteryId = lotteryId;
    }

    public String getPrizeTitle() {
        return prizeTitle;
    }

    public void setPrizeTitle(String prizeTitle) {
        this.prizeTitle = prizeTitle;
    }

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
