package com.example.hikvision.huhq.cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义Logo */
public class CustomerLogo {
	/** logo的图片bitmap */
	public Bitmap logo;
	/** logo的标签内容 */
	public String label;
	/** logo的监听器 */
	public View.OnClickListener listener;
}
