/*
 * Holds a private int array, checkNum, with no accessors; the constructor leaves it null.
 */
package com.example.hikvision.beans;

public class CheckBean {

    private int[] checkNum;

    public CheckBean() {
    }
}
