package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * A type filter value (or news tab): its id and the name shown. Lists of these travel as
 * Serializable extras, so it is Serializable.
 */
public class VideoTypeBean implements Serializable {

    private int _id;
    private String name;

    public VideoTypeBean(int id, String name) {
        this._id = id;
        this.name = name;
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }
}
