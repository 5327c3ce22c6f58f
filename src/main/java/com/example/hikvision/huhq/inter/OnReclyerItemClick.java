/*
 * Callback that reports a clicked list item's position and view.
 */
package com.example.hikvision.huhq.inter;

import android.view.View;

/**
 * ReclyerView接口
 */
public interface OnReclyerItemClick {
    void onItemClick(int position, View view);
}
