/*
 * Callback that receives an arbitrary object when something is toggled.
 */
package com.example.hikvision.huhq.inter;

public interface OnToggleListener {

	void toggle(Object obj);

}
