package com.example.hikvision.ui;

/**
 * 滑动返回Activity基类
 *
 */
public interface SwipeBackActivityBase {
	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	SwipeBackLayout getSwipeBackLayout();

	/**
	 * This turns the swipe-back gesture on or off for this activity.
	 */
	void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contentView and finish the activity
	 */

	void scrollToFinishActivity();
}
