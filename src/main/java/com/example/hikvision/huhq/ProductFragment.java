/*
 * Shows a shop's product page inside a fragment, switching on the "gtype" argument. When gtype is
 * 0 it only embeds one product list in the list container; otherwise it builds four fixed tabs as
 * generated radio buttons, pairs each with a child list fragment in a ViewPager, and fetches the
 * shop's header info and banner images from a JSON endpoint chosen by gtype. Tabs and pager stay
 * in step through their ids: tab i has id m_radio_id + i, so checking a tab sets pager page i and
 * selecting a page clicks tab i. onCreateView must set mgType before initView, and initView must
 * assign mViewPager before initGroup uses it.
 */
package com.example.hikvision.huhq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.example.hikvision.R;
import com.example.hikvision.activitys.SearchActivity;
import com.example.hikvision.activitys.ShopInfoDetailActivity;
import com.example.hikvision.adapter.MyFragmentPagerAdapter;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.fragment.ShopHomeListFragment;
import com.example.hikvision.fragment.ShopNewListFragment;
import com.example.hikvision.fragment.ShopProductListFragment;
import com.example.hikvision.huhq.fragment.BaseFragment;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.AutoScrollViewPager;
import com.example.hikvision.utils.SomeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends BaseFragment implements View.OnClickListener {
    private RadioGroup myRadioGroup;
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Base id for the generated tab buttons: tab i gets 1999 + i, and subtracting this base turns
     * a checked id back into a pager index, e.g. id 2001 maps to page 2.
     */
    private int m_radio_id = 1999;

    /**
     * Banner URLs after wrapping, rebuilt on each successful load; being static, every instance of
     * this fragment reads and clears the same list.
     */
    private static List<String> bannerImgUrls = new ArrayList<String>();
    private View infoView;
    private LinearLayout pointGroup;
    RelativeLayout shop_infolay;
    RelativeLayout mall_bannerlay;
    /**
     * Index of the currently highlighted banner dot, reset to 0 in Animate and updated on every
     * banner page change.
     */
    private int lastPointPosition;
    private View view;
    private LinearLayout layout;

    /**
     * Child fragments in tab order; the pager adapter reads this list directly, so its size must
     * match the number of tabs.
     */
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private TextView search;
    private String searchText;
    private String mShopId = "";
    private String mShopTitleFull = "";
    private String mShopTitle = "";
    private String mShopPhone = "";
    private String mShopAddress = "";
    private String mShopUserId = "";
    private String mShopUserGrade = "";
    private String mShopAvatarUrl = "";
    private String mShopInfUrl = "";
    /**
     * Copy of the "gtype" argument: 0 gives the single-list layout, while 1 and any other value
     * give the tabbed shop layout with different info URLs.
     */
    private int mgType = 0;
    private int mbType = 0;

    private ViewPager mViewPager;
    private List<Map<String, Object>> titleList = new ArrayList<Map<String, Object>>();
    private List<ImageView> imageViewList = new ArrayList<ImageView>();
    private float mCurrentCheckedRadioLeft;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product_page, container, false);

        // Read before initView, whose search-bar and pager setup depend on it.
        mgType = getArguments().getInt("gtype");
        initView(view);
        initTitle();
        SomeUtils.pttest(getActivity(), mgType + 1, 9); //测试
        if (mgType == 0) {
            // Adds the list only when the container holds no fragment yet, so a fragment already
            // restored there is not added a second time.
            if (getChildFragmentManager().findFragmentById(R.id.listlayout) == null) {
            ShopProductListFragment npf = new ShopProductListFragment();
            Bundle bn = new Bundle();
            bn.putInt("gtype", mgType);
            npf.setArguments(bn);
            getChildFragmentManager().beginTransaction().add(R.id.listlayout, npf).commit();
            }
        } else {
            // Type 1 and every other non-zero type read top_info.json under different base URLs.
            if (mgType == 1) {
                mShopInfUrl = SomeUtils.getUrl(R.string.json_shop_home) + "top_info.json";
            } else {
                mShopInfUrl = SomeUtils.getUrl(R.string.json_shop_home2) + "top_info.json";
            }
            // Cleared first because onCreateView can run again on the same instance, and both
            // lists would otherwise grow by four entries each time.
            titleList.clear();
            fragments.clear();
            getTitleInfo();
            initGroup(view);
            loadShopInfo();
        }
        return view;
    }

    @Override
    public void initTitle() {
        titleManager = new TitleManager(getActivity(), TitleManager.NavType.productList, null, view);
        // The back button is shown only when the host activity's toString contains
        // SupportFragmentActivity; otherwise it stays as TitleManager set it.
        if (getActivity().toString().contains("SupportFragmentActivity")) {
            titleManager.backBtn.setVisibility(View.VISIBLE);
            titleManager.backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips the back action while the activity is already finishing.
                    if (!getActivity().isFinishing()) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Fills titleList with four fixed tabs whose id values run 0 to 3 in display order; initGroup
     * creates one tab and one fragment per entry.
     */
    private void getTitleInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", 0);
        map.put("title", "首页");
        titleList.add(map);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("id", 1);
        map1.put("title", "海康产品");
        titleList.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("id", 2);
        map2.put("title", "其他品牌");
        titleList.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("id", 3);
        map3.put("title", "店铺活动");
        titleList.add(map3);
    }

    private void initGroup(final View view) {
        layout = (LinearLayout) view.findViewById(R.id.lay);
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        shop_infolay = (RelativeLayout) view.findViewById(R.id.shop_info);
        mall_bannerlay = (RelativeLayout) view.findViewById(R.id.mall_banner);

        // The tab group is created in code rather than inflated, and tabs are added to it below in
        // titleList order.
        myRadioGroup = new RadioGroup(getActivity());
        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        myRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        layout.addView(myRadioGroup);
        for (int i = 0; i < titleList.size(); i++) {
            RadioButton radio = new RadioButton(getActivity());
            Map<String, Object> map = titleList.get(i);
            radio.setBackgroundResource(R.drawable.radiobtn_shop_selector);
            // Hides the radio circle so each tab is drawn only by the selector background and its
            // text.
            radio.setButtonDrawable(android.R.color.transparent);
            //需要单独实例化一次，否则所有radiobutton都只保存最后一个l，就只有最后一个有了宽度
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(-2, -1, 17);
            radio.setLayoutParams(l);
            radio.setGravity(Gravity.CENTER);
            radio.setPadding(25, 5, 25, 2);
            radio.setId(m_radio_id + i);
            radio.setText("" + map.get("title"));
            radio.setTextSize(16);
            radio.setTextColor(getResources().getColorStateList(R.drawable.radiobtn_shop_selector));
            radio.setTag(map);
            // The first tab is checked before the change listener is attached below, so this
            // initial check neither scrolls the strip nor moves the pager.
            if (i == 0)
                radio.setChecked(true);
            myRadioGroup.addView(radio);

            // The index picks the fragment: 0 the home list, 1 and 2 product lists told apart by
            // btype 0 and 1, and any later index a ShopNewListFragment; every one gets the same
            // gtype.
            if (i == 0) {
                ShopHomeListFragment npf = new ShopHomeListFragment();
                Bundle bn = new Bundle();
                bn.putInt("gtype", mgType);
                npf.setArguments(bn);
                fragments.add(npf);
            } else if (i == 1) {
                ShopProductListFragment npf = new ShopProductListFragment();
                Bundle bn = new Bundle();
                bn.putInt("gtype", mgType);
                bn.putInt("btype", 0);
                npf.setArguments(bn);
                fragments.add(npf);
            } else if (i == 2) {
                ShopProductListFragment npf = new ShopProductListFragment();
                Bundle bn = new Bundle();
                bn.putInt("gtype", mgType);
                bn.putInt("btype", 1);
                npf.setArguments(bn);
                fragments.add(npf);
            } else {
                ShopNewListFragment npf = new ShopNewListFragment();
                Bundle bn = new Bundle();
                bn.putInt("gtype", mgType);
                npf.setArguments(bn);
                fragments.add(npf);
            }
        }

        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id comes from the group, and the button itself is looked up through
                // the activity's view tree.
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) getActivity().findViewById(radioButtonId);
                mCurrentCheckedRadioLeft = rb.getLeft();// 获取当前的checkbox距左边的距离
                // Scrolls the tab strip to the checked tab's left edge minus the rdo2 dimension.
                mHorizontalScrollView.smoothScrollTo(((int) mCurrentCheckedRadioLeft - (int) (getResources()
                        .getDimension(R.dimen.rdo2))), 0);
                // The banner is shown only while the first tab, whose id equals the base, is
                // checked.
                if (radioButtonId - m_radio_id == 0) {
                    mall_bannerlay.setVisibility(View.VISIBLE);
                } else {
                    mall_bannerlay.setVisibility(View.GONE);
                }

                // Checked id minus the base gives the page, e.g. 2002 selects page 3.
                mViewPager.setCurrentItem(radioButtonId - m_radio_id);
            }
        });

        // The adapter serves fragments from the shared list, so that list must be filled before
        // the pager asks for items.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
    }


    /**
     * Checks the tab at index, which through the group listener also moves the pager; usable only
     * after initGroup, which runs only when gtype is not 0.
     */
    public void setMyRadioCheck(int index) {
        myRadioGroup.check(m_radio_id + index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked; on RESULT_OK the returned searchText extra replaces the
        // search box text, which the next search click passes back to SearchActivity.
        switch (resultCode) {
            case Activity.RESULT_OK:
                searchText = data.getExtras().getString("searchText");
                search.setText(searchText);

                break;
            default:
                break;
        }
    }

    @Override
    public void initView(final View view) {
        infoView = view.findViewById(R.id.shop_info);
        infoView.setOnClickListener(this);
        search = (TextView) view.findViewById(R.id.search);
        search.setOnClickListener(this);
        String userGrade = DButil.getValue(getActivity(), "userGrade");

        // Hides the search area when the stored user grade matches this page type: grade 1 on type
        // 1, or grade 2 on type 2.
        if ((userGrade.equals("1") && mgType == 1) || (userGrade.equals("2") && mgType == 2)) {
            view.findViewById(R.id.search_part).setVisibility(View.GONE);
        }

        // The tab strip and pager exist only for the shop layouts; mViewPager is assigned here and
        // later used by initGroup.
        if (mgType != 0) {
            view.findViewById(R.id.second_top).setVisibility(View.VISIBLE);
            mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe selects page position, and clicking tab m_radio_id + position fires
                    // the group listener so the strip scrolls and the banner toggles.
                    RadioButton radioButton = (RadioButton) view.findViewById(m_radio_id + position);
                    radioButton.performClick();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_info:
                ShopInfoDetailActivity.actionStart(getActivity(), mgType);
                break;
            case R.id.search:
                // Passes the caller name and, if not blank, the current trimmed query; the result
                // comes back through onActivityResult.
                Intent intent2 = new Intent();
                intent2.putExtra("fromName", "ProductActivity");
                intent2.setClass(getActivity(), SearchActivity.class);
                String aa = search.getText().toString().trim();
                if (aa.length() > 0) {
                    intent2.putExtra("searchText", aa);
                }
                startActivityForResult(intent2, 0);
                break;
        }
    }


    /**
     * Re-requests the shop header data; tabs and fragments are left as they are.
     */
    public void onRefresh() {
        loadShopInfo();
    }

    /**
     * Requests shop header data from mShopInfUrl through the shared UrlRequestManager and fills
     * the banner, name, phone and avatar from the reply. The progress bar shows while loading and
     * the retry image on error, and tapping the retry image calls this method again. Each call
     * queues a new request and starts the manager.
     */
    public void loadShopInfo() {
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.tishi_bar);
        final ImageView tishiImg = (ImageView) view.findViewById(R.id.tishi_img);
        tishiImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadShopInfo();
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean(getActivity(), mShopInfUrl, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                tishiImg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                tishiImg.setVisibility(View.VISIBLE);
            }

            // A redirect to login hides the spinner but does not show the retry image.
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiBar.setVisibility(View.GONE);
                try {
                    // getString throws when a key is missing; the catch below then stops parsing,
                    // leaving any values already set in place.
                    String errcode = json.getString("errcode");
                    if (errcode.equals("8001")) { //店铺不存在
                        ToastUtils.show(getActivity(),"该店铺尚未建立,无数据!");
                    } else {
                        // Relative picUrl and avatarUrl values are joined onto this image base
                        // URL.
                        String url = SomeUtils.getUrl(R.string.json_img_url);
                        if (json.has("ppts")) { //轮播图片
                            JSONArray json1 = json.getJSONArray("ppts");
                            int size = json1.length();
                            bannerImgUrls.clear();
                            for (int i = 0; i < size; i++) {
                                // With more than one image, the last image is added before the
                                // first and the first after the last; e.g. [A,B,C] becomes
                                // [C,A,B,C,A], so the pager finds a copy at either end.
                                if (i == 0 && size > 1) {
                                    JSONObject ljson2 = (JSONObject) json1.get(size - 1);
                                    String lurl1 = url + ljson2.getString("picUrl");
                                    bannerImgUrls.add(lurl1);
                                }
                                JSONObject json2 = (JSONObject) json1.get(i);
                                String url1 = url + json2.getString("picUrl");
                                bannerImgUrls.add(url1);
                                if (i == size - 1 && size > 1) {
                                    JSONObject rjson2 = (JSONObject) json1.get(0);
                                    String rurl1 = url + rjson2.getString("picUrl");
                                    bannerImgUrls.add(rurl1);
                                }
                            }

                            // With zero images the previous banner views stay as they were, though
                            // the URL list is now empty.
                            if (size > 0) {
                                Animate(view);
                            }
                        }
                        JSONObject json2 = (JSONObject) json.get("shop"); //shop info
                        mShopTitleFull = json2.getString("titleFull");
                        mShopAddress = json2.getString("address");
                        // The phone is stored with its label already prepended for display.
                        mShopPhone = "电话: " + json2.getString("phone");
                        mShopAvatarUrl = url + json2.getString("avatarUrl");

                        TextView shopname = (TextView) view.findViewById(R.id.shop_name);
                        shopname.setText(mShopTitleFull);
                        TextView shopphone = (TextView) view.findViewById(R.id.shop_phone);
                        shopphone.setText(mShopPhone);

                        ImageView shoppic = (ImageView) view.findViewById(R.id.a1);
                        shoppic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        SomeUtils.setImageLoader2(shoppic, mShopAvatarUrl);
                    }

                } catch (JSONException e) {
                    // A parse failure is only logged; the progress bar was already hidden above.
                    e.printStackTrace();
                }
            }
        });
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }


    private void initReferInfo() {

    }

    /**
     * Rebuilds banner pages and indicator dots from bannerImgUrls, one page and one dot per entry,
     * then attaches a fresh adapter to the pager.
     */
    private void Animate(View view) {
        AutoScrollViewPager viewPager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) view.findViewById(R.id.point_group);
        pointGroup.removeAllViews(); // 清除所有点
        // Clearing the page views and resetting the dot index keeps a reload from mixing old pages
        // with new ones.
        imageViewList.clear();
        lastPointPosition = 0;

        // 将点点加入到ViewGroup中
        for (int i = 0; i < bannerImgUrls.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            SomeUtils.setImageLoader2(imageView, bannerImgUrls.get(i));
            imageViewList.add(imageView);


            ImageView point = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
            layoutParams.rightMargin = 10;
            // Dot 1 starts highlighted because the pager starts on page 1, the first real image
            // after the leading copy.
            if (i == 1) {
                point.setBackgroundResource(R.drawable.notice1);
            } else {
                point.setBackgroundResource(R.drawable.notice2);
            }
            point.setLayoutParams(layoutParams);
            pointGroup.addView(point);
            // Dots for the two wrap copies are hidden, so with [C,A,B,C,A] only the middle three
            // show; a single image has one dot, and it is hidden too.
            if (i == 0 || i == (bannerImgUrls.size() - 1)) {
                point.setVisibility(View.INVISIBLE);
            }
        }

        viewPager.setAdapter(new MyPagerAdapter(imageViewList).setInfiniteLoop(true));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The index wraps by list size, e.g. position 6 with five pages lights dot 1, and
                // the previously lit dot is then reset.
                int i = position % imageViewList.size();
                pointGroup.getChildAt(i).setBackgroundResource(R.drawable.notice1);
                pointGroup.getChildAt(lastPointPosition).setBackgroundResource(R.drawable.notice2);
                lastPointPosition = i;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 设置间隔自动滚动
        if (bannerImgUrls.size() > 1) {
            viewPager.setInterval(4000);
            viewPager.startAutoScroll();
        }
        // Starts on the page after the leading copy.
        viewPager.setCurrentItem(1);
    }

    /**
     * Pager adapter over a fixed list of prebuilt image views; each view is also its own page key,
     * so isViewFromObject compares by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<ImageView> imageViewList;
        private boolean isInfiniteLoop;
        /**
         * List size captured at construction and used as the modulus in getPosition.
         */
        private int size;

        MyPagerAdapter(List<ImageView> imageViewList) {
            this.imageViewList = imageViewList;
            this.size = imageViewList.size();
        }

        @Override
        public int getCount() {
            return isInfiniteLoop ? imageViewList.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private int getPosition(int position) {
            // Maps a pager position to a list index, e.g. size 5 and position 12 gives 2.
            return isInfiniteLoop ? position % size : position;
        }

        public MyPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, final int position) {
            final int position1 =  getPosition(position);
            ImageView i = imageViewList.get(position1);
            // The same ImageView is reused for its index, so it is detached first; adding a view
            // that still has a parent throws.
            container.removeView(i);
            container.addView(i);
            return i;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }

    protected void readTopJson(JSONObject json) {

    }
}
