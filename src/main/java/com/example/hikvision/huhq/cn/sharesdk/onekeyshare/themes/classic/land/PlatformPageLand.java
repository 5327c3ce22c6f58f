/*
 * Landscape form of the classic platform page: onCreate asks for landscape orientation before
 * running the parent's creation, and newAdapter supplies a landscape adapter for the platform
 * items.
 */
package com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.land;

import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// 请求横屏
		requestLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> items) {
		return new PlatformPageAdapterLand(this, items);
	}

}
