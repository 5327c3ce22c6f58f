/*
 * Derives endpoint addresses by appending fixed paths to the plain HTTP base address from
 * BaseURLs.
 */
package com.example.hikvision.aftersale.utils;

public class URLs extends BaseURLs {
    public static String getFeedback() {
        return String.format("%s/connect/feedback", getActionBaseUrl());
    }
    public static String getContactUsUrls() {
        return String.format("%s/connect/getConnectUs", getActionBaseUrl());
    }
    public static String getActionBaseUrl() {
        // Formatting with a bare %s returns the base address unchanged.
        return String.format("%s", getBaseUrl());
    }
}
