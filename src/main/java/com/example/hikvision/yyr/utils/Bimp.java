package com.example.hikvision.yyr.utils;

import com.example.hikvision.yyr.beans.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos selected on the registration form, shared by the form and its photo grid. The
 * form adds to it after each pick and clears it when it is destroyed; the grid removes a photo
 * when it is deleted.
 */
public class Bimp {
    public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
