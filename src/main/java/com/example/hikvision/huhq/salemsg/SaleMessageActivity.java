/*
 * Shows sales leads split into five status tabs, each a SaleMessageFragment page in a ViewPager,
 * with a sliding indicator line under a horizontal row of radio buttons. myOnCreate builds the
 * title, wires the pager listener, creates the tabs and then the fragments; the fragments come
 * last because one is made per tab entry. Tab index i is tied to radio id m_radio_id + i and to
 * pager page i. A swipe clicks the matching radio button, and a checked radio button moves the
 * pager, the indicator and the scroll position.
 */
package com.example.hikvision.huhq.salemsg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.adapter.MyFragmentPagerAdapter;
import com.example.hikvision.beans.VideoTypeBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.WindowUtils;

import java.util.ArrayList;

public class SaleMessageActivity extends ActivityBase {

    private ViewPager mViewPager;
    private RadioGroup myRadioGroup;
    private ImageView mImageView;
    private HorizontalScrollView mHorizontalScrollView;// 自动滚动的控件
    /**
     * Left edge of the tab that was checked at the last change, used as the start point of the
     * next indicator slide; starts at 0f.
     */
    private float mCurrentCheckedRadioLeft;

    private ArrayList<VideoTypeBean> videoTypeBeans = new ArrayList<VideoTypeBean>();
    private LinearLayout layout;
    /**
     * Base id of the tab radio buttons: the five tabs get ids 222 to 226.
     */
    private int m_radio_id = 222;
    private ArrayList<Fragment> fragements = new ArrayList<Fragment>();

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sale_message_list);

        initTitle();
        init();
        initTitleData();
        initFragemnt();
    }

    private void initFragemnt() {
        for (int i = 0; i < videoTypeBeans.size(); i++) {
            SaleMessageFragment saleMessageFragment = new SaleMessageFragment();
            Bundle bundle = new Bundle();
            // Each page learns its status id through its arguments, e.g. the tab at index 2 gets
            // sale_fragment_id 3.
            bundle.putInt("sale_fragment_id", videoTypeBeans.get(i).get_id());
            saleMessageFragment.setArguments(bundle);
            fragements.add(saleMessageFragment);
        }
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragements.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragements.get(position);
            }
        });
    }

    private void initTitleData() {

        videoTypeBeans.add(new VideoTypeBean(1, "待接单"));
        videoTypeBeans.add(new VideoTypeBean(2, "已接单"));
        videoTypeBeans.add(new VideoTypeBean(3, "交易完成"));
        videoTypeBeans.add(new VideoTypeBean(4, "交易失败"));
        videoTypeBeans.add(new VideoTypeBean(5, "已退回"));
        layout = (LinearLayout) findViewById(R.id.lay);
        mImageView = (ImageView) findViewById(R.id.img1);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        myRadioGroup = new RadioGroup(SaleMessageActivity.this);
        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        myRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        layout.addView(myRadioGroup);

        // Splits the window width evenly across the tabs, e.g. a 1080 pixel window gives five tabs
        // of 216 pixels.
        int Tabwidth = WindowUtils.getWindowWidth(this) / videoTypeBeans.size();
        for (int i = 0; i < videoTypeBeans.size(); i++) {
            VideoTypeBean item = videoTypeBeans.get(i);
            RadioButton radio = new RadioButton(SaleMessageActivity.this);
            radio.setBackgroundResource(R.drawable.radiobtn_selector);
            radio.setButtonDrawable(android.R.color.transparent);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(Tabwidth, LinearLayout.LayoutParams.MATCH_PARENT, 17.0f);
            radio.setLayoutParams(l);
            radio.setPadding(0, 20, 0, 20);
            radio.setGravity(Gravity.CENTER);
            // The id encodes the tab index, which onCheckedChanged and onPageSelected turn back
            // into a page number.
            radio.setId(m_radio_id + i);
            radio.setText(item.getName() + "");
            radio.setTextSize(16);
            radio.setTextColor(getResources().getColorStateList(R.drawable.radiobtn_selector));
            radio.setTag(item);
            // The first tab starts checked, and the indicator starts one tab wide and 4 pixels
            // tall; the check listener is set only after this loop, so this first check starts no
            // animation.
            if (i == 0) {
                radio.setChecked(true);

                int i1 = (int) radio.getPaint().measureText(item.getName() + "");
                mImageView.setLayoutParams(new LinearLayout.LayoutParams(Tabwidth, 4));
            }
            myRadioGroup.addView(radio);
        }

        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(radioButtonId);

                // Slides the indicator from the previous tab's left edge to the new one over 300
                // ms; fill after keeps it at the end position once the animation stops.
                AnimationSet animationSet = new AnimationSet(true);
                TranslateAnimation translateAnimation;
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(true);
                animationSet.setFillAfter(true);
                animationSet.setDuration(300);
                mImageView.startAnimation(animationSet);

                mViewPager.setOffscreenPageLimit(0);
                // Turns the id back into a page, e.g. id 224 selects page 2.
                mViewPager.setCurrentItem(radioButtonId - m_radio_id);
                mCurrentCheckedRadioLeft = rb.getLeft();
                // Scrolls the tab strip so the checked tab sits the rdo2 dimension in from the
                // left edge, then resizes the indicator to that tab's width.
                mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
                mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight() - rb.getLeft(), 4));
            }
        });
    }

    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe clicks the matching radio button, which checks it and so runs
                // onCheckedChanged; a button that is already checked stays checked and fires
                // nothing, so a tab click that moved the pager does not loop back.
                RadioButton radioButton = (RadioButton) findViewById(m_radio_id + position);
                radioButton.performClick();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTitle() {
        TitleManager titleManager = new TitleManager(SaleMessageActivity.this, TitleManager.NavType.newsList, null, null);
        titleManager.setText("销售线索");
    }
}
