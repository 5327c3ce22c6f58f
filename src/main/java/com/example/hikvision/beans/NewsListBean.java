/*
 * Holds strings only. id, title and subType can be read and written, while dateStr, isTop and type
 * only have setters here.
 */
package com.example.hikvision.beans;

/**
 * One news entry of a news list page. All fields are text.
 */
public class NewsListBean {

    private String id;
    private String title;
    private String subType;
    private String dateStr;
    /**
     * isTop is a text flag with no default and stays null until it is set.
     */
    private String isTop;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public void setType(String type) {
        this.type = type;
    }
}
