/*
 * Builds the home page: a banner carousel and a short news list, each loaded from JSON under a
 * base URL chosen by the "gtype" argument, plus a paged grid of module shortcuts and a set of
 * buttons that open other activities. onCreateView picks the base URL, filters the module table by
 * the stored user grade, wires views, and starts the banner load. onResume reloads the news each
 * time and reloads the banner only after a banner request turned into a login redirect. Request
 * callbacks capture views looked up from the root view field, so the views must exist before any
 * loader runs.
 */
package com.example.hikvision.huhq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.DrawActivity;
import com.example.hikvision.activitys.MipcaActivityCaptureActivity;
import com.example.hikvision.activitys.MyPrizeActivity;
import com.example.hikvision.activitys.NewsDetailActivity;
import com.example.hikvision.activitys.NewsListActivity;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.PersonalDataActivity;
import com.example.hikvision.activitys.PersonalSettingActivity;
import com.example.hikvision.activitys.PromotionActivity;
import com.example.hikvision.activitys.RebateActivity;
import com.example.hikvision.activitys.SaleActivity;
import com.example.hikvision.activitys.SearchActivity;
import com.example.hikvision.activitys.SetIngActivity;
import com.example.hikvision.activitys.ShoppingCartClassifyActivity;
import com.example.hikvision.activitys.SupportFragmentActivity;
import com.example.hikvision.adapter.ModelAdapter;
import com.example.hikvision.beans.ModelBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.AutoScrollViewPager;
import com.example.hikvision.ui.RoundImageView;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.widget.gridviewpager.GridViewPager;
import com.example.hikvision.widget.gridviewpager.GridViewPagerDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each home screen button is routed through this fragment's own onClick, registered on fixed view
 * IDs in initView.
 */
public class MainPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when the scan button opens
     * MipcaActivityCaptureActivity.
     */
    private final static int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Root layout inflated in onCreateView; the loaders and Animate call findViewById on it, so it
     * must be set before any of them runs.
     */
    private View view;
    /**
     * Module picked by the most recent grid click, read from modelList.
     */
    private ModelBean mdBean;
    /**
     * Set when the banner request reports beforeGOlogin; the next onResume clears it and reloads
     * the banner once, so the carousel is fetched again after the login round trip.
     */
    public boolean toRefresh;

    /**
     * -------------模块显示并跳转-------------------
     */
    private static String[][] localModels = {
            {"ACTIVITY", "我的订单", "model_wddd", "com.example.hikvision.huhq.order.OrderForThridActivity"},
            {"MYSHOPFRAGMENT", "我的店铺", "model_wddp", "com.example.hikvision.huhq.ProductFragment"},
            {"ACTIVITY", "销售线索", "model_xsxs", "com.example.hikvision.huhq.salemsg.SaleMessageActivity"},
            {"ACTIVITY", "场景视频", "model_cjsp", "com.example.hikvision.activitys.VideoCenterActivity"},
            {"ACTIVITY", "售后服务", "model_shfw", "com.example.hikvision.aftersale.activities.AfterService2Activity"},
            {"ACTIVITY", "联系我们", "model_lxwm", "com.example.hikvision.aftersale.activities.ContactUsActivity"}
    };

    /**
     * Paged grid that shows modelList, assigned in initView and filled in updateModel.
     */
    private GridViewPager modelViewPager;
    /**
     * Rows of localModels that pass the user grade filter, rebuilt by initModelList and read by
     * both the grid adapter and its click handler.
     */
    private ArrayList<ModelBean> modelList = new ArrayList<ModelBean>();

    /**
     * -------------轮播图-------------------
     */
    // 轮播图图片
    private List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Container for the page indicator dots, one child per entry in imgUrl, so a page index can be
     * used directly as a child index.
     */
    private LinearLayout pointGroup;
    /**
     * Index of the dot currently drawn with notice1, so onPageSelected can reset it to notice2
     * when another page is chosen.
     */
    private int lastPointPosition;
    /**
     * Static, so the list is shared by every instance of this fragment; loadBanner clears and
     * refills it before Animate reads it.
     */
    private static List<String> imgUrl = new ArrayList<>();  //图片网址


    /**
     * Value of the "gtype" argument; 0 selects the json_new base URL, any other value selects
     * json_new_two, and mgType + 1 is passed to SomeUtils.pttest on clicks.
     */
    private int mgType = 0;
    /**
     * Base URL that home_topic.json and home_ppt.json are appended to.
     */
    private String mShopurl = "";

    /*
    * 显示
    * */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in the view field because the request callbacks look up their views
        // through it later.
        view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle; a missing "gtype" key reads as 0.
        mgType = getArguments().getInt("gtype");
        if (mgType == 0) {
            mShopurl = SomeUtils.getUrl(R.string.json_new);
            // localModels is static, so this rewrite of the first row's target changes it for
            // every instance until another onCreateView runs with a different gtype.
            localModels[0][3] = "com.example.hikvision.activitys.OrderActivity";
        } else {
            mShopurl = SomeUtils.getUrl(R.string.json_new_two);
            localModels[0][3] = "com.example.hikvision.huhq.order.OrderForThridActivity";
        }
        // Must run before updateModel, because the grid adapter is built over modelList as it
        // stands at that moment.
        initModelList();
        // Assigns modelViewPager, which updateModel dereferences, so this call has to come before
        // it.
        initView(view);
        initTitle();
        // The banner is loaded here and again in loadData only when toRefresh is set, while the
        // news list reloads on every resume.
        loadBanner();
        updateModel();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        // titleManager is created in initTitle during onCreateView; the null check covers a resume
        // with no title manager yet.
        if (titleManager != null) {
            titleManager.getMessageNum(TitleManager.NavType.index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取数据
     */
    private void loadData() {
        loadNews();
        // The flag is cleared before loadBanner runs, so a banner request that asks for login
        // again sets it anew for the following resume.
        if (toRefresh) {
            toRefresh = false;
            loadBanner();
        }
    }

    /**
     * 业务播报
     */
    private void loadNews() {
        // The three views below are the spinner, the error panel and the retry image; the
        // callbacks switch between them to show loading, failure or content.
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
        final LinearLayout errMsgLayout = (LinearLayout) view.findViewById(R.id.err_img_layout);
        ImageView tishiImag = (ImageView) view.findViewById(R.id.err_img);

        // Tapping the error image calls loadNews again, which builds a fresh request and a fresh
        // Options object with empty lists.
        tishiImag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews();
            }
        });
        final ListView listView = (ListView) view.findViewById(R.id.news_list);

        final Activity activity = getActivity();
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = mShopurl + "home_topic.json";
        UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url,
                new UrlRequestBean.Options() {

                    // These lists belong to this Options instance, so they start empty on every
                    // call to loadNews and are filled only by onGetData.
                    private List<String> newsTitle = new ArrayList<>();
                    private List<String> newsTime = new ArrayList<>();
                    private List<String> newsId = new ArrayList<>();
                    // Holds three icons, which matches the cap of three rows applied in onGetData,
                    // so newsImg[i] stays in range.
                    private int[] newsImg = {R.drawable.notice1, R.drawable.notice2, R.drawable.notice2};

                    @Override
                    public void beforeRequest() {
                        errMsgLayout.setVisibility(View.GONE);
                        tishiBar.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        errMsgLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void beforeGOlogin() {
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);
                        try {
                            //解析数据
                            JSONArray json2 = json.getJSONArray("topics");
                            int size = json2.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject json3 = (JSONObject) json2.get(i);
                                newsTime.add(json3.getString("dateStr"));
                                newsTitle.add(json3.getString("title"));
                                newsId.add(json3.getString("id"));
                            }
                            // An empty topics array leaves the list visible with whatever adapter
                            // it already had. Otherwise at most three rows are shown, for example
                            // 5 topics give 3 rows and 2 give 2.
                            if (size > 0) {
                                loadInf(activity, size > 3 ? 3 : size);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError();
                        }
                    }

                    // Builds one map per row with keys matching the from array of the
                    // SimpleAdapter, so each value lands in the TextView or ImageView with the
                    // same position in the to array.
                    private void loadInf(Activity activity, int length) {
                        listView.setVisibility(View.VISIBLE);
                        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < length; i++) {
                            Map<String, Object> item = new HashMap<String, Object>();
                            item.put("newsTitle", newsTitle.get(i));
                            item.put("newsTime", newsTime.get(i));
                            item.put("newsImg", newsImg[i]);
                            items.add(item);
                        }
                        SimpleAdapter simpleAdapter = new SimpleAdapter(activity, items,
                                R.layout.news_item,
                                new String[]{"newsTitle", "newsTime", "newsImg"},
                                new int[]{R.id.news_title, R.id.news_time, R.id.news_img}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                return view;
                            }
                        };

                        // Looks the list up again through the activity rather than the fragment's
                        // root view, and replaces its adapter and click listener on every
                        // successful load.
                        ListView listView = (ListView) activity.findViewById(R.id.news_list);
                        listView.setAdapter(simpleAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                                intent.putExtra("id", newsId.get(position));
                                intent.putExtra("gtype", mgType);
                                getActivity().startActivity(intent);
                            }
                        });

                    }
                }
        );

        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    /**
     * Fills the user card from info.json under the json_user base; errors are ignored, and because
     * the fields are set one by one, a JSONException leaves the fields already set in place.
     */
    private void loadUserInfo() {
        final TextView userName = (TextView) view.findViewById(R.id.im_id_name);
        final TextView userScore = (TextView) view.findViewById(R.id.im_id_name21);
        final TextView userRank = (TextView) view.findViewById(R.id.im_id_name2);
        final RoundImageView userRiv = (RoundImageView) view.findViewById(R.id.id_img11);
        final LinearLayout payamountll = (LinearLayout) view.findViewById(R.id.pay_amount_ll);

        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_user) + "info.json";
        UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onGetData(JSONObject json) {

                        try {
                            userName.setText(json.getString("name"));
                            // score is optional and is read as an int, so a missing score shows an
                            // empty text while a non-numeric one throws.
                            userScore.setText((json.has("score")) ? (String.valueOf(json.getInt("score"))) : "");
                            userRank.setText(json.getString("rank"));
                            SomeUtils.setImageLoader3(userRiv,
                                    SomeUtils.getUrl(R.string.json_img_url) + json.getString("avatarUrl"));
                            // The pay amount row is shown only when the reply contains amountPay,
                            // and hidden otherwise.
                            if (json.has("amountPay")) {
                                payamountll.setVisibility(View.VISIBLE);
                                TextView tv = (TextView) view.findViewById(R.id.pay_amount);
                                tv.setText(json.getString("amountPay"));
                            } else {
                                payamountll.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    /**
     * 轮播图数据
     */
    private void loadBanner() {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url2 = mShopurl + "home_ppt.json";
        // Spinner and retry image for the carousel; the retry image calls loadBanner again, which
        // issues a new request.
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.tishi_bar);
        final ImageView tishiImg = (ImageView) view.findViewById(R.id.tishi_img);

        tishiImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBanner();
            }
        });

        UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url2,
                new UrlRequestBean.Options() {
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

                    @Override
                    public void beforeGOlogin() {
                        // A login redirect during the banner request marks the banner for reload
                        // in the next onResume.
                        toRefresh = true;
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);
                        try {
                            //解析数据
                            JSONArray json1 = json.getJSONArray("ppts");
                            int size = json1.length();
                            //动画轮播
                            imgUrl.clear();
                            String url = SomeUtils.getUrl(R.string.json_img_url);
                            for (int i = 0; i < size; i++) {
                                if (i == 0) {
                                    if (size > 1) {
                                        JSONObject ljson2 = (JSONObject) json1.get(size - 1);
                                        String lurl = ljson2.getString("picUrl");
                                        String lurl1 = url + lurl;
                                        imgUrl.add(lurl1);
                                    }
                                }
                                JSONObject json2 = (JSONObject) json1.get(i);
                                String url1 = url + json2.getString("picUrl");
                                imgUrl.add(url1);
                                if (i == size - 1) {
                                    if (size > 1) {
                                        JSONObject rjson2 = (JSONObject) json1.get(0);
                                        String rurl = rjson2.getString("picUrl");
                                        String rurl1 = url + rurl;
                                        imgUrl.add(rurl1);
                                    }
                                }
                            }
                            // An empty ppts array leaves the previous carousel untouched, since
                            // Animate is not called.
                            if (size > 0) {
                                Animate(view);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError();
                        }
                    }
                });

        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    /**
     * 轮播动画执行
     */
    private void Animate(View view) {
        // Rebuilds the whole carousel from imgUrl: old dots and image views are discarded, so
        // repeated loads do not pile up children.
        AutoScrollViewPager viewPager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) view.findViewById(R.id.point_group);

        pointGroup.removeAllViews();
        imageViewList.clear();
        lastPointPosition = 0;
        for (int i = 0; i < imgUrl.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            SomeUtils.setImageLoader2(imageView, imgUrl.get(i));
            imageViewList.add(imageView);

            // 加点
            ImageView point = new ImageView(getActivity());
            // Dot size 14 by 14 with a right margin of 10, passed to LayoutParams as raw values.
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(14, 14);
            param1.rightMargin = 10;
            // Index 1 is the first real picture in the wraparound list, so its dot starts active.
            // setCurrentItem(1) below opens the pager on that picture, while lastPointPosition
            // starts at 0.
            if (i == 1) {
                point.setBackgroundResource(R.drawable.notice1);
            } else {
                point.setBackgroundResource(R.drawable.notice2);
            }
            point.setLayoutParams(param1);

            pointGroup.addView(point);
            // The dots at index 0 and at the last index belong to the duplicate pictures, so they
            // are hidden. For C, A, B, C, A only the middle three dots show.
            if (i == 0 || i == imgUrl.size() - 1) {
                point.setVisibility(View.INVISIBLE);
            }
        }

        // The adapter gets the same list object as imageViewList, so its size is fixed from the
        // list just built.
        viewPager.setAdapter(new MyPagerAdapter(imageViewList).setInfiniteLoop(true));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The modulo maps the pager position onto a dot index, so a dot exists for every
                // position the adapter reports.
                int newposition = position % imageViewList.size();
                pointGroup.getChildAt(newposition).setBackgroundResource(R.drawable.notice1);
                pointGroup.getChildAt(lastPointPosition).setBackgroundResource(R.drawable.notice2);
                lastPointPosition = newposition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Auto scroll with an interval of 4000 is started only when there is more than one
        // picture; a single picture stays still.
        if (imgUrl.size() > 1) {
            viewPager.setInterval(4000);
            viewPager.startAutoScroll();
        }
        viewPager.setCurrentItem(1);

    }

    /**
     * 初始化控件
     */
    @Override
    public void initView(View view) {
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.aaas).setOnClickListener(this);
        view.findViewById(R.id.signature).setOnClickListener(this);
        view.findViewById(R.id.audit).setOnClickListener(this);
        view.findViewById(R.id.deliver).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);

        view.findViewById(R.id.banner_sale).setOnClickListener(this);
        view.findViewById(R.id.banner_draw).setOnClickListener(this);
        view.findViewById(R.id.home_select_order).setOnClickListener(this);
        view.findViewById(R.id.home_select_rabate).setOnClickListener(this);
        view.findViewById(R.id.home_select_award).setOnClickListener(this);
        view.findViewById(R.id.home_select_news_more).setOnClickListener(this);
        view.findViewById(R.id.banner_rabate).setOnClickListener(this);

        modelViewPager = (GridViewPager) view.findViewById(R.id.model_gird);
    }

    @Override
    public void initTitle() {
        titleManager = new TitleManager(getActivity(), TitleManager.NavType.index, null, view);
    }

    /**
     * Copies each row of localModels into a ModelBean through a Bundle, keeping the column order:
     * type, name, icon, target.
     */
    private void initModelList() {
        modelList.clear();
        for (String[] x : localModels) {
            String userRole = DButil.getValue(getActivity(), "userGrade");
            // The row with icon model_xsxs is kept only when the stored userGrade equals "1";
            // every other row is kept for all grades.
            if (userRole.equals("1") || !x[2].equals("model_xsxs")) {
                Bundle bundle = new Bundle();
                bundle.putString("modeltype", x[0]);
                bundle.putString("modelname", x[1]);
                bundle.putString("modelicon", x[2]);
                bundle.putString("modeltodo", x[3]);
                ModelBean bean = new ModelBean(bundle);
                modelList.add(bean);
            }

        }
    }

    /**
     * 更新模块信息
     */
    private void updateModel() {
        // The adapter sees modelList as it is now; changes to the list after this call are not
        // passed on by anything here.
        modelViewPager.setGridViewPagerDataAdapter(new GridViewPagerDataAdapter<ModelBean>(modelList, 2, 4) {
            @Override
            public BaseAdapter getGridViewAdapter(List<ModelBean> currentList, int pageIndex) {
                // Copies the slice the grid passes in for one page into a new list for
                // ModelAdapter, and uses an empty list when the slice is null or empty.
                ArrayList<ModelBean> pluginInfos = new ArrayList<ModelBean>();
                if (currentList != null && currentList.size() > 0) {
                    for (final ModelBean plugin : currentList) {
                        pluginInfos.add(plugin);
                    }
                }
                return new ModelAdapter(getActivity(), pluginInfos);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, int pageIndex) {
                if (position * pageIndex >= 0 && position * pageIndex < modelList.size()) {
                    // The item is read at pageIndex * 8 + position, so page 1, position 2 reads
                    // modelList entry 10.
                    mdBean = modelList.get(pageIndex * 8 + position);
                    if (mdBean != null) {
                        String type = mdBean.getType();
                        String name = mdBean.getName();
                        // Each known module name triggers SomeUtils.pttest with mgType + 1 and a
                        // fixed number from 2 to 7 before the navigation below runs.
                        if (name.equals("我的订单")) {
                            SomeUtils.pttest(getActivity(), mgType + 1, 2);
                        } else if (name.equals("我的店铺")) {
                            SomeUtils.pttest(getActivity(), mgType + 1, 3);
                        } else if (name.equals("销售线索")) {
                            SomeUtils.pttest(getActivity(), mgType + 1, 4);
                        } else if (name.equals("场景视频")) {
                            SomeUtils.pttest(getActivity(), mgType + 1, 5);
                        } else if (name.equals("售后服务")) {
                            SomeUtils.pttest(getActivity(), mgType + 1, 6);
                        } else if (name.equals("联系我们")) {
                            SomeUtils.pttest(getActivity(), mgType + 1, 7);
                        }
                        // ACTIVITY rows start an implicit intent whose action is the class name
                        // string from the table, so the target must declare an intent filter with
                        // that action for Android to resolve it.
                        if ("ACTIVITY".equals(type)) {
                            Intent intent = new Intent();
                            intent.setAction(mdBean.getTodo());
                            startActivity(intent);
                        } else if ("MYSHOPFRAGMENT".equals(type)) {
                            // MYSHOPFRAGMENT rows open SupportFragmentActivity with mode 1 or 2
                            // for user grade "1" or "2"; any other grade shows a dialog whose
                            // button returns to login through the current top activity.
                            if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
                                SupportFragmentActivity.actionStart(getActivity(), "1", 1);
                            } else if (DButil.getValue(getActivity(), "userGrade").equals("2")) {
                                SupportFragmentActivity.actionStart(getActivity(), "1", 2);
                            } else {
                                DialogDiy dd = new DialogDiy();
                                dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                                    }
                                });
                            }

                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch either starts another activity or shows the logout dialog; OrderActivity
        // gets an optional btnName extra naming the order status tab, and the "more" button omits
        // it.
        switch (v.getId()) {
            // -----------------------------第一块区域-------------------------------
            case R.id.signature:
                Intent intent = new Intent();
                intent.putExtra("btnName", "待签章");
                intent.setClass(getActivity(), OrderActivity.class);
                startActivity(intent);
                break;

            //待提交
            case R.id.submit:
                intent = new Intent();
                intent.putExtra("btnName", "待提交");
                intent.setClass(getActivity(), OrderActivity.class);
                startActivity(intent);
                break;

            //待审核
            case R.id.audit:
                intent = new Intent();
                intent.putExtra("btnName", "待审核");
                intent.setClass(getActivity(), OrderActivity.class);
                startActivity(intent);
                break;

            //已发货
            case R.id.deliver:
                intent = new Intent();
                intent.putExtra("btnName", "已发货");
                intent.setClass(getActivity(), OrderActivity.class);
                startActivity(intent);
                break;

            //全部
            case R.id.more:
                intent = new Intent();
                intent.setClass(getActivity(), OrderActivity.class);
                startActivity(intent);
                break;

            //----------------------------标题区---------------------------------------
            //跳转搜索页
            case R.id.search:
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("fromName", "mainActivity");
                startActivity(intent);
                break;

            //跳购物车
            case R.id.aaas:
                intent = new Intent(getActivity(), ShoppingCartClassifyActivity.class);
                intent.putExtra("fromName", "Mainactitivy");
                startActivity(intent);
                break;

            // -----------------------------第一块区域-------------------------------
            //跳企业介绍
            case R.id.home_select_news_more:
                // Calls pttest with a fixed 1 and 8, unlike the grid, where the first value
                // depends on mgType; the news list also receives gtype.
                SomeUtils.pttest(getActivity(), 1, 8);
                intent = new Intent(getActivity(), NewsListActivity.class);
                intent.putExtra("gtype", mgType);
                startActivity(intent);
                break;
            //-----------------------------条跳转-------------------
            //产品促销
            case R.id.banner_sale:
                intent = new Intent(getActivity(), PromotionActivity.class);
                startActivity(intent);
                break;

            //招商返利
            case R.id.banner_rabate:
               SaleActivity.actionStart(getActivity());

                break;

            //抽奖
            case R.id.banner_draw:
                intent = new Intent(getActivity(), DrawActivity.class);
                startActivity(intent);
                break;

            // 最脚下
            case R.id.home_select_order:
                intent = new Intent(getActivity(), OrderActivity.class);
                startActivity(intent);
                break;
            // 返点提现
            case R.id.home_select_rabate:
                intent = new Intent(getActivity(), RebateActivity.class);
                startActivity(intent);
                break;
            // 我的中奖
            case R.id.home_select_award:
                intent = new Intent(getActivity(), MyPrizeActivity.class);
                startActivity(intent);
                break;

            // -----------------------------自定义seletor-------------------------------
            //跳转个人信息主页
            case R.id.me:
                intent = new Intent(getActivity(), PersonalDataActivity.class);
                startActivity(intent);
                break;
            case R.id.left_menu_me:
                intent = new Intent(getActivity(), ShoppingCartClassifyActivity.class);
                intent.putExtra("fromName", "Mainactitivy");
                startActivity(intent);
                break;
            case R.id.shake_btn:
                intent = new Intent(getActivity(), MipcaActivityCaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Opened for a result with SCANNIN_GREQUEST_CODE; onActivityResult here only
                // passes the result to the superclass.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;

            case R.id.left_help:
                intent = new Intent(getActivity(), SetIngActivity.class);
                startActivity(intent);
                break;
            case R.id.left_feedback:
                intent = new Intent(getActivity(), SetIngActivity.class);
                startActivity(intent);
                break;
            case R.id.left_set:
                intent = new Intent(getActivity(), PersonalSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.left_out:
                DialogDiy dd = new DialogDiy();
                // The "取消" listener does nothing, so the dialog only closes; "确定" goes to login
                // from the hosting activity.
                dd.showNormalDialog(getActivity(), "是否退出账号", "取消", "确定", new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CanGoToLoginActivity().goToLoginActivity(getActivity());
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * 轮播适配器
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * The same list object the fragment holds in imageViewList, not a copy.
         */
        private List<ImageView> imageViewList;
        private boolean isInfiniteLoop;
        /**
         * Captured once at construction and used as the modulus in getPosition, so the list must
         * not change size while this adapter is in use.
         */
        private int size;

        MyPagerAdapter(List<ImageView> imageViewList) {
            this.imageViewList = imageViewList;
            size = imageViewList.size();
        }

        @Override
        public int getCount() {
            // Returns the list size when isInfiniteLoop is set, and Integer.MAX_VALUE when it is
            // not.
            return isInfiniteLoop ? imageViewList.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * get really position
         */
        private int getPosition(int position) {
            // With isInfiniteLoop set, the position wraps by modulo; for example position 7 over 5
            // images maps to index 2.
            return isInfiniteLoop ? position % size : position;
        }

        /**
         * set infinite loop
         */
        public MyPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            int realPosition = getPosition(position);
            ImageView imageView = imageViewList.get(realPosition);
            // Pages share the ImageView instances, so the view is removed from the container
            // before being added again; adding a view that already has a parent would throw.
            container.removeView(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view on destroy; the ImageView stays in the list and can be added
            // again later.
            View view = (View) object;
            container.removeView(view);
        }
    }


}
