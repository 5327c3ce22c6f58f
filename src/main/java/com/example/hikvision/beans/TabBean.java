package com.example.hikvision.beans;

/**
 * One tab of a tab strip (see ui/Utils.inflateTab): an id and the name shown on the tab.
 */
public class TabBean {

    private int id;
    private String name;

    public TabBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
