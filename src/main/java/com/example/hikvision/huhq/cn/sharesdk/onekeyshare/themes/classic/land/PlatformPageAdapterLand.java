package com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.land;

import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Landscape grid: the wider screen takes six platforms per row. */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> items) {
        super(page, items, 6);
    }
}
