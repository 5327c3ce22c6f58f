package com.example.hikvision.huhq.cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 分享内容定制回调接口 */
public interface ShareContentCustomizeCallback {
	/** 处理分享。在这方法中，可以根据平台的名称进行分享内容的定制 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
