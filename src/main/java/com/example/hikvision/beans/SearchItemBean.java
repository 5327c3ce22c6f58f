package com.example.hikvision.beans;

/**
 * One suggestion of the search box: the product title and its item id.
 */
public class SearchItemBean {

    private String title;
    private int id;

    public SearchItemBean(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
