package com.example.hikvision.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of the tab pagers: subclasses supply getCount and getItem. Every page is reported as
 * changed, so notifyDataSetChanged rebuilds all pages.
 */
public abstract class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
