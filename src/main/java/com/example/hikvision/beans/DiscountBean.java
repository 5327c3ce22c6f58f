/*
 * Carries four discount figures, all as strings, with getters, setters and a toString that prints
 * every field.
 */
package com.example.hikvision.beans;

public class DiscountBean {

    /**
     * needPrice : 800
     * nextRulePercent : 0.85
     * totalActualPrice : 3960.00
     * subtractAmount : 40.00
     */

    private String needPrice;
    /**
     * As the sample above shows, numbers arrive as text such as 0.85 or 3960.00. Callers must
     * parse them, for example with new BigDecimal, before doing arithmetic.
     */
    private String nextRulePercent;
    private String totalActualPrice;
    private String subtractAmount;

    public DiscountBean() {
    }

    /**
     * All four parameters are Strings, so passing them in the wrong order still compiles. The
     * order is needPrice, nextRulePercent, totalActualPrice, subtractAmount.
     */
    public DiscountBean(String needPrice, String nextRulePercent, String totalActualPrice, String subtractAmount) {
        this.needPrice = needPrice;
        this.nextRulePercent = nextRulePercent;
        this.totalActualPrice = totalActualPrice;
        this.subtractAmount = subtractAmount;
    }

    public String getNeedPrice() {
        return needPrice;
    }

    public void setNeedPrice(String needPrice) {
        this.needPrice = needPrice;
    }

    public String getNextRulePercent() {
        return nextRulePercent;
    }

    public void setNextRulePercent(String nextRulePercent) {
        this.nextRulePercent = nextRulePercent;
    }

    public String getTotalActualPrice() {
        return totalActualPrice;
    }

    public void setTotalActualPrice(String totalActualPrice) {
        this.totalActualPrice = totalActualPrice;
    }

    public String getSubtractAmount() {
        return subtractAmount;
    }

    public void setSubtractAmount(String subtractAmount) {
        this.subtractAmount = subtractAmount;
    }

    /**
     * A null field is printed as 'null' inside the quotes rather than left out.
     */
    @Override
    public String toString() {
        return "DiscountBean{" +
                "needPrice='" + needPrice + '\'' +
                ", nextRulePercent='" + nextRulePercent + '\'' +
                ", totalActualPrice='" + totalActualPrice + '\'' +
                ", subtractAmount='" + subtractAmount + '\'' +
                '}';
    }
}
