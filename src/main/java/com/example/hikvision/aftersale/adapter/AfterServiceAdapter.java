/*
 * Feeds a fragment pager from a list of fragment classes: getCount reports the list size and
 * getItem builds a fragment for a position from its class name. The constructor registers one
 * class, so the pager has a single page.
 */
package com.example.hikvision.aftersale.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.example.hikvision.aftersale.fragment.RepairStatusFragment;

import java.util.ArrayList;

public class AfterServiceAdapter extends FragmentPagerAdapter {
    private Context context;

    private ArrayList<Class> charts = new ArrayList<>(2);

    public AfterServiceAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        charts.add(RepairStatusFragment.class);
    }

    @Override
    public Fragment getItem(int position) {
        Class<?> fclass = charts.get(position);
        // Fragment.instantiate builds the fragment by reflection, so each listed class needs a
        // public no-argument constructor; a position past the end of the list makes charts.get
        // throw IndexOutOfBoundsException.
        Fragment fragment = Fragment.instantiate(context, fclass.getName());

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        return fragment;
    }

    @Override
    public int getCount() {
        return charts.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager drop
        // and re-instantiate each page.
        return POSITION_NONE;
    }
}
