package com.example.hikvision.beans;

/**
 * One region row (province, city or district): id, parent id, key and display name. Also the
 * element type of the region reply that yyr.beans.Region is parsed from, so it keeps a public
 * no-argument constructor and setters.
 */
public class CityBeans {

    private String id;
    private String pid;
    private String dataKey;
    private String dataValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }
}
