package com.example.hikvision.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One ERP document of the "other" rebate list: its SAP id and its detail lines. Passed as the
 * "other" extra, so it and its lines are Serializable.
 */
public class OtherBean implements Serializable {

    private String sapid;
    private List<OtherDetailBean> otherdetail;

    public String getSapid() {
        return sapid;
    }

    public void setSapid(String sapid) {
        this.sapid = sapid;
    }

    public List<OtherDetailBean> getOtherdetail() {
        return otherdetail;
    }

    public void setOtherdetail(List<OtherDetailBean> otherdetail) {
        this.otherdetail = otherdetail;
    }
}
