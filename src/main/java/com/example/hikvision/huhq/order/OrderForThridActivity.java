/*
 * Shows orders as a two-page ViewPager of OrderFragment instances under tab radio buttons, opening
 * on the page picked by the intent's type extra. myOnCreate runs its setup steps in an order each
 * one relies on: the pager exists before the adapter is set, the adapter is set before tabs are
 * inflated onto the pager, and the tabs exist before resolveType clicks one. Page n is paired with
 * the radio button whose id is m_radio_id + n. Activity results go to the fragment of the page on
 * screen.
 */
package com.example.hikvision.huhq.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.adapter.MyFragmentPagerAdapter;
import com.example.hikvision.beans.TabBean;
import com.example.hikvision.huhq.fragment.OrderFragment;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.ui.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderForThridActivity extends ActivityBase {

    private int type;
    private int mOrderType;
    private ViewPager mViewPager;
    private ArrayList<TabBean> mOrderTabs = new ArrayList<TabBean>();
    private Utils utils;
    /**
     * Base id of the tab radio buttons: page 0 pairs with id 666 and page 1 with 667.
     */
    private int m_radio_id = 666;
    private MyFragmentPagerAdapter pagerAdapter;

    /**
     * Static, so it is shared by every instance of this activity and outlives each one;
     * initFragments rebuilds it on every creation.
     */
    public static ArrayList<OrderFragment> fragments = new ArrayList<OrderFragment>();

    /**
     * Starts the screen; type 0 opens the first order page and 1 opens the second, and other
     * values fall back as resolveType handles them.
     */
    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, OrderForThridActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_third);

        initTitle();
        initView();
        initFragments();
        initTabs();
        resolveType();
    }

    private void initFragments() {
        // the list is static, so drop fragments left over from an earlier instance
        fragments.clear();
        fragments.add(new OrderFragment());
        fragments.add(new OrderFragment());
        // after recreation the pager shows the fragments restored by the fragment manager
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        // Each restored OrderFragment goes back in the slot saved in its orderType argument, so
        // the pager and onActivityResult reach the fragments the manager actually shows rather
        // than fresh ones.
        if (restored != null) {
            for (Fragment f : restored) {
                if (f instanceof OrderFragment && f.getArguments() != null) {
                    fragments.set(f.getArguments().getInt("orderType"), (OrderFragment) f);
                }
            }
        }

        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                // Stores the page index in the fragment's arguments so that initFragments can map
                // a restored fragment back to its slot.
                bundle.putInt("orderType", position);
                fragments.get(position).setArguments(bundle);
                return fragments.get(position);
            }
        };
        mViewPager.setAdapter(pagerAdapter);
    }

    private void initTabs() {
        mOrderTabs.add(new TabBean(1, "海康订单"));
        mOrderTabs.add(new TabBean(2, "其他订单"));

        utils = new Utils();
        utils.inflateTab(OrderForThridActivity.this, mViewPager, mOrderTabs);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tabs in step with swiping: clicking the matching radio button selects
                // its tab.
                RadioButton radioButton = (RadioButton) findViewById(m_radio_id + position);
                radioButton.performClick();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTitle() {
        titleManager = new TitleManager(OrderForThridActivity.this, TitleManager.NavType.orderList, null, null);
        titleManager.setText("我的订单");
    }

    private void resolveType() {
        // A missing extra reads as 0; a value other than 0 or 1 leaves mOrderType unchanged, which
        // is 0 on a fresh instance.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            mOrderType = 0;
        } else if (type == 1) {
            mOrderType = 1;
        }
        // Clicking and checking the button selects the starting tab; with type 1 that is id 667.
        RadioButton radioButton = (RadioButton) findViewById(m_radio_id + mOrderType);
        radioButton.performClick();
        radioButton.setChecked(true);
        utils.setImage(this, mOrderType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when they carry data, and only to the fragment of the page
        // currently shown, e.g. page 1 while the second tab is selected.
        if (data != null) {
            int fragmentIndex = mViewPager.getCurrentItem();
            fragments.get(fragmentIndex).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pagerAdapter.notifyDataSetChanged();
    }
}
