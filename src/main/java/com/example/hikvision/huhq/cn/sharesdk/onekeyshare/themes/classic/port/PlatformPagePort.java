/*
 * Portrait form of the classic platform page: onCreate asks for portrait orientation before
 * running the parent's creation, and newAdapter supplies a portrait adapter for the platform
 * items.
 */
package com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.port;

import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// 请求竖屏
		requestPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> items) {
		return new PlatformPageAdapterPort(this, items);
	}

}
