package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * The rule of a promotion (amount, minimum amount, percent, id and title, all as text). It is a
 * field of the Serializable PromotionBean, so it is Serializable too.
 */
public class PromotionRuleBean implements Serializable {

    private String amount;
    private String minAmount;
    private String percent;
    private String ruleId;
    private String title;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
