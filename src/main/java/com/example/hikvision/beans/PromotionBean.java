/*
 * Carries one promotion's display and pricing data as Strings together with a PromotionRuleBean,
 * through plain getters and setters that store and return values unchanged. No field is checked or
 * converted, so prices, remaining count and remaining seconds stay text until a reader parses
 * them. toString renders the string fields on one line.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

public class PromotionBean implements Serializable
{
    private String id;
    private String numRest;
    private String picUrl;
    /**
     * priceNow and priceOld are independent strings; nothing here compares them or keeps priceNow
     * below priceOld.
     */
    private String priceNow;
    private String priceOld;
    /**
     * Stored as received, so a countdown built on it has to parse the text and handle null or
     * non-numeric values itself.
     */
    private String restSeconds;
    private String subtitle;
    private String title;
    private String userAmountValid;
    private String userAllow;
    private String typename;
    /**
     * The only non-String field. It is set separately and is not part of toString, so two beans
     * with different rules can print identically.
     */
    private PromotionRuleBean promotionrule;

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getNumRest ()
    {
        return numRest;
    }

    public void setNumRest (String numRest)
    {
        this.numRest = numRest;
    }

    public String getPicUrl ()
    {
        return picUrl;
    }

    public void setPicUrl (String picUrl)
    {
        this.picUrl = picUrl;
    }

    public String getPriceNow ()
    {
        return priceNow;
    }

    public void setPriceNow (String priceNow)
    {
        this.priceNow = priceNow;
    }

    public String getPriceOld ()
    {
        return priceOld;
    }

    public void setPriceOld (String priceOld)
    {
        this.priceOld = priceOld;
    }

    public String getRestSeconds ()
    {
        return restSeconds;
    }

    public void setRestSeconds (String restSeconds)
    {
        this.restSeconds = restSeconds;
    }

    public String getSubtitle ()
    {
        return subtitle;
    }

    public void setSubtitle (String subtitle)
    {
        this.subtitle = subtitle;
    }

    public String getTitle ()
    {
        return title;
    }

    public void setTitle (String title)
    {
        this.title = title;
    }

    public String getUserAmountValid ()
    {
        return userAmountValid;
    }

    public void setUserAmountValid (String userAmountValid)
    {
        this.userAmountValid = userAmountValid;
    }

    public String getUserAllow() {
        return userAllow;
    }

    public void setUserAllow(String userAllow) {
        this.userAllow = userAllow;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public PromotionRuleBean getPromotionrule() {
        return promotionrule;
    }

    public void setPromotionrule(PromotionRuleBean promotionrule) {
        this.promotionrule = promotionrule;
    }

    /**
     * Fields appear in declaration order, each value in single quotes. A null field prints as the
     * text null, e.g. id='null', because string concatenation turns a null reference into "null".
     */
    @Override
    public String toString() {
        return "PromotionBean{" +
                "id='" + id + '\'' +
                ", numRest='" + numRest + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", priceNow='" + priceNow + '\'' +
                ", priceOld='" + priceOld + '\'' +
                ", restSeconds='" + restSeconds + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", title='" + title + '\'' +
                ", userAmountValid='" + userAmountValid + '\'' +
                ", userAllow='" + userAllow + '\'' +
                ", typename='" + typename + '\'' +
                '}';
    }
}
