/*
 * Supplies the platform page for the classic theme. When the base class finds no platform to share
 * to, it calls showPlatformPage. That method picks the landscape or portrait page from the current
 * configuration and shows it.
 */
package com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic;

import android.content.Context;
import android.content.res.Configuration;

import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.land.PlatformPageLand;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.port.PlatformPagePort;

/** The classic theme: a platform grid at the bottom, laid out for the current orientation. */
public class ClassicTheme extends OnekeyShareThemeImpl {

    @Override
    protected void showPlatformPage(Context context) {
        PlatformPage page;
        // Any orientation other than landscape, including an undefined one, gets the portrait
        // page.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            page = new PlatformPageLand(this);
        } else {
            page = new PlatformPagePort(this);
        }
        page.show(context);
    }
}
