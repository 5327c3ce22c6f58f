package com.example.hikvision.yyr.beans;

import com.example.hikvision.beans.CityBeans;

import java.util.List;

/**
 * Reply of region.json (fastjson target): {data:[{id, dataValue, ...}]}, one row per province,
 * city or district. The rows have the same shape as the region rows of CityBeans.
 */
public class Region {

    private List<CityBeans> data;

    public List<CityBeans> getData() {
        return data;
    }

    public void setData(List<CityBeans> data) {
        this.data = data;
    }
}
