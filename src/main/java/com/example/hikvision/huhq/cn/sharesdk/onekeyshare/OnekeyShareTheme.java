/*
 * Lists the share themes, each pairing an integer code with its ClassicTheme implementation;
 * CLASSIC, with code 0, is the only one.
 */
package com.example.hikvision.huhq.cn.sharesdk.onekeyshare;

import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic.ClassicTheme;

/** 主题对象 */
public enum OnekeyShareTheme {
	CLASSIC(0, new ClassicTheme());

	private final int value;
	private final ClassicTheme impl;

	private OnekeyShareTheme(int value, ClassicTheme impl) {
		this.value = value;
		this.impl = impl;
	}

	/** 获取数值 */
	public int getValue() {
		return value;
	}

	/** 获取实现类对象 */
	public ClassicTheme getImpl() {
		return impl;
	}

	/** 根据一个整型数值，获取对象的枚举值 */
	public static OnekeyShareTheme fromValue(int value) {
		for (OnekeyShareTheme theme : values()) {
			if (theme.value == value) {
				return theme;
			}
		}

		// A code with no matching theme, such as 5, falls back to CLASSIC rather than null.
		return CLASSIC;
	}
}
