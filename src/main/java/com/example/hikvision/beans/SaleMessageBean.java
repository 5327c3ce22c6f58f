/*
 * Holds one sales lead message. Setters store values unchanged and getters return them, with no
 * checks. Being Serializable lets the bean go into a Bundle and come back with all eight fields,
 * status and gmtModifyStr included.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * A sales lead message. Put into a Bundle as "sale_message_bean", so it is Serializable.
 */
public class SaleMessageBean implements Serializable {

    /**
     * id and status are ints and default to 0 when never set, while the string fields stay null.
     */
    private int id;
    private int status;
    private String leadId;
    private String summary;
    /**
     * The dates are kept as preformatted text; nothing here parses, compares or orders them.
     */
    private String createDateStr;
    private String gmtModifyStr;
    private String telephone;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLeadId() {
        return leadId;
    }

    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }

    public void setGmtModifyStr(String gmtModifyStr) {
        this.gmtModifyStr = gmtModifyStr;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
