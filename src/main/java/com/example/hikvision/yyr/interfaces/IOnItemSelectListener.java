package com.example.hikvision.yyr.interfaces;

/**
 * Selection callback of SpinerPopWindow: pos is the index of the chosen entry in the list given
 * to refreshData.
 */
public interface IOnItemSelectListener {
    void onItemClick(int pos);
}
