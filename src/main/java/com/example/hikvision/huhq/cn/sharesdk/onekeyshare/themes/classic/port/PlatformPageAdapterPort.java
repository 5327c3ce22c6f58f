/*
 * Portrait variant of the platform grid adapter; it only fixes the row width that the base adapter
 * receives.
 */
package com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.port;

import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Portrait grid: four platforms per row. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> items) {
        // The page and item list go to the base adapter unchanged.
        super(page, items, 4);
    }
}
