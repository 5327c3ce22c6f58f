/*
 * Shows the items the user can exchange, picked by the user's grade, as a paged list with
 * pull-to-refresh and load-more, and also shows the current balance. myOnCreate reads the grade
 * first, because the title, the view setup and the fetch all branch on it. Any grade other than
 * "1" or "2" goes to accountUnnormal instead. getExchangeProductInfo queues one page request on
 * UrlRequestManager: onRefresh asks for page 1, onLoad bumps pageindex first, and every failure
 * path steps pageindex back. Rows are appended to exchangeProductBeans, and tapping one opens
 * ExchangeProDetailActivity with that bean.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.adapter.ExchangeProAdapter;
import com.example.hikvision.beans.ExchangeProductBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.inter.OnReclyerItemClick;
import com.example.hikvision.huhq.widget.HikDividerItemDecoration;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换物品列表
 */
public class ExchangeProListActivity extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private RecyclerView mExchangeProList;
    private RecyclerView mExchangeList;
    private TextView mHikCoinAmount;
    private SwipeRefreshLayout swip;
    /**
     * Handed to ExchangeProAdapter in initView and afterwards only cleared or appended to, never
     * reassigned; every change is followed by notifyDataSetChanged.
     */
    private ArrayList<ExchangeProductBean> exchangeProductBeans = new ArrayList<>();
    private String exchangeListUrl;
    private ExchangeProAdapter mExchangeProAdapter;
    /**
     * Read once in resolveType; "1" selects the coin list, "2" the points list, and anything else,
     * including a null value, is treated as a broken account.
     */
    private String userGrade;
    private boolean islast;
    /**
     * Number of the last page requested: onLoad increments it before sending, and each failed load
     * decrements it, so after a failure it points back at the last page that actually arrived.
     */
    private int pageindex;
    /**
     * Request kinds carried into the callbacks: REFRESH clears the list on success, while LOAD
     * appends and rolls pageindex back on failure.
     */
    private static int REFRESH = 0;
    private static int LOAD = 1;
    /**
     * Limits accountUnnormal to one dialog, since initTitle, initView and getExchangeProductInfo
     * each reach it for the same bad grade during myOnCreate.
     */
    private boolean accountDialogShown;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_exchange);
        // resolveType must come first because the next three calls branch on userGrade, and
        // initView must come before the fetch because the request and its callbacks use swip and
        // the adapter.
        resolveType();
        initTitle();
        initView();
        getExchangeProductInfo(REFRESH);
    }

    private void accountUnnormal() {
        if (accountDialogShown) {
            return;
        }
        accountDialogShown = true;
        DialogDiy dd = new DialogDiy();
        dd.showNormalDialog(ExchangeProListActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {
                new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
            }
        });
    }

    private void resolveType() {
        userGrade = DButil.getValue(this, "userGrade");
    }

    /**
     * Fetches one page for the current grade. With REFRESH it asks for page 1 and re-enables the
     * swipe layout; paging is reset when that page arrives.
     */
    private void getExchangeProductInfo(final int type) {
        //刷新获取数据重置变量
        if (type == REFRESH) {
            // Runs before the grade check, so a refresh re-enables the swipe layout even when the
            // grade is invalid and no request is sent.
            islast = false;
            swip.setEnabled(true);
        }
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        if ("1".equals(userGrade)) {
            exchangeListUrl = SomeUtils.getUrl(R.string.json_items) + "list_hkb.json";
        } else if ("2".equals(userGrade)) {
            exchangeListUrl = SomeUtils.getUrl(R.string.json_jinfen) + "list_jifen.json";
        } else {
            accountUnnormal();
            return;
        }
        // Tapping the error layout retries from page 1; the listener is set again on every fetch,
        // replacing the previous one.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getExchangeProductInfo(REFRESH);
            }
        });
        final UrlRequestBean urlBean = new UrlRequestBean(ExchangeProListActivity.this, exchangeListUrl, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // Both spinners are stopped because either a refresh or a load may have started
                // this request; a failed LOAD undoes onLoad's increment so the next pull asks for
                // the same page again.
                mProgressBar.setVisibility(View.GONE);
                swip.setRefreshing(false);
                swip.setLoading(false);
                if (type == LOAD) {
                    pageindex--;
                }
            }


            @Override
            public void beforeGOlogin() {
                // Handled like onError: the login redirect ends this request, so the page number
                // is rolled back the same way.
                mProgressBar.setVisibility(View.GONE);
                swip.setRefreshing(false);
                swip.setLoading(false);
                if (type == LOAD) {
                    pageindex--;
                }
            }

            @Override
            public void onGetData(JSONObject json) {
                mProgressBar.setVisibility(View.GONE);
                swip.setRefreshing(false);
                swip.setLoading(false);
                swip.setPull2load(true);
                try {
                    // The balance is set before errcode is checked, so it updates even on an error
                    // response; a missing "score" shows "0".
                    String hikCoinSum = json.has("score") ? json.getString("score") : "0";
                    mHikCoinAmount.setText(hikCoinSum);
                    // A missing errcode or pageData throws into the catch below, which only logs,
                    // so the list stays as it was.
                    if (json.getString("errcode").equals("0")) {
                        // The list is cleared only once a refresh succeeds, so a failed refresh
                        // keeps the old rows on screen.
                        if (type == REFRESH) {
                            swip.setPull2load(true);
                            exchangeProductBeans.clear();
                            pageindex = 1;
                        }
                        mErrorLayout.setVisibility(View.GONE);
                        JSONArray exchangeArray = json.getJSONObject("pageData").getJSONArray("data");
                        int total = json.getJSONObject("pageData").getInt("totalRecord");
                        // Load-more turns off when the rows held after this page equal
                        // totalRecord, e.g. totalRecord 25 with 20 rows held and a 5-row page
                        // gives 25 == 20 + 5.
                        if (total == exchangeProductBeans.size() + exchangeArray.length()) {
                            swip.setPull2load(false);
                        }
                        // An empty page shows the no-data view, and the adapter is notified in
                        // case a refresh has just cleared the list.
                        if (exchangeArray.length() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                            mNoDataText.setText("暂无兑换物品");
                            mExchangeProAdapter.notifyDataSetChanged();
                        } else {
                            mNoData.setVisibility(View.GONE);
                            for (int i = 0; i < exchangeArray.length(); i++) {
                                JSONObject exchage = exchangeArray.getJSONObject(i);
                                ExchangeProductBean exchangeProductBean = new ExchangeProductBean();
                                // Each missing field falls back to 0 or a single space, so an
                                // incomplete item is still added; a present field of the wrong
                                // type throws instead and ends the loop at that item.
                                exchangeProductBean.setCategoryId(exchage.has("categoryId") ? exchage.getInt("categoryId") : 0);
                                exchangeProductBean.setId(exchage.has("id") ? exchage.getInt("id") : 0);
                                exchangeProductBean.setMtype(exchage.has("mtype") ? exchage.getInt("mtype") : 0);
                                exchangeProductBean.setPrice(exchage.has("price") ? exchage.getDouble("price") : 0);
                                exchangeProductBean.setPriceMax(exchage.has("priceMax") ? exchage.getDouble("priceMax") : 0);
                                exchangeProductBean.setTitle(exchage.has("title") ? exchage.getString("title") : " ");
                                exchangeProductBean.setSaleType(exchage.has("saleType") ? exchage.getInt("saleType") : 0);
                                exchangeProductBean.setPicUrl(exchage.has("picUrl") ? exchage.getString("picUrl") : " ");
                                exchangeProductBeans.add(exchangeProductBean);
                            }
                            mExchangeProAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero errcode shows the error layout, whose click retries with a
                        // refresh, and rolls back a LOAD's page number.
                        mErrorLayout.setVisibility(View.VISIBLE);
                        if (type == LOAD) {
                            pageindex--;
                        }
                    }
                } catch (Exception e) {
                    Log.e("exchange",e.toString());
                }
            }
        });
        // A refresh always sends p=1 whatever pageindex holds; a load sends the value onLoad just
        // incremented, e.g. 2 after the first page.
        urlBean.addKeyValuePair("p", String.valueOf(type == REFRESH ? 1 : pageindex));
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    /**
     * 头部title
     */
    private void initTitle() {
        titleManager = new TitleManager(this, TitleManager.NavType.productDetail, null, null);
        if ("1".equals(userGrade)) {
            titleManager.setText("我的海康币");
        } else if ("2".equals(userGrade)) {
            titleManager.setText("我的海绵积分");
        } else {
            accountUnnormal();
            // Returning here skips the back-button listener for a bad grade.
            return;
        }
        titleManager.setLeftBackListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        loadTishiView();
        // swip is bound before the grade check, so getExchangeProductInfo can still touch it when
        // the rest of this setup is skipped.
        swip = (SwipeRefreshLayout) findViewById(R.id.exchange_product_swip);
        swip.setOnRefreshListener(this);
        swip.setOnLoadListener(this);
        TextView mHikcoinLeftText = (TextView) findViewById(R.id.tv_latest_hik_coin);
        if ("1".equals(userGrade)) {
            mHikcoinLeftText.setText("最新海康币 : ");
        } else if ("2".equals(userGrade)) {
            mHikcoinLeftText.setText("最新海绵积分 : ");
        } else {
            accountUnnormal();
            // This leaves mHikCoinAmount and the adapter unset; getExchangeProductInfo hits the
            // same grade branch and returns before using them.
            return;
        }
        mHikCoinAmount = (TextView) findViewById(R.id.tv_latest_hik_coin_amout);
        mExchangeProList = (RecyclerView) findViewById(R.id.exchange_product_list);
        mExchangeProList.addItemDecoration(new HikDividerItemDecoration(ExchangeProListActivity.this, 1));
        mExchangeProList.setLayoutManager(new LinearLayoutManager(ExchangeProListActivity.this));
        mExchangeProAdapter = new ExchangeProAdapter(this, exchangeProductBeans);
        mExchangeProList.setAdapter(mExchangeProAdapter);
        mExchangeProAdapter.setOnReclyerItemClick(new OnReclyerItemClick() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intent = new Intent();
                // position indexes exchangeProductBeans directly, so the adapter's rows must
                // follow the list's order; the bean is cast to Serializable to travel as an Intent
                // extra.
                intent.putExtra("exchange_item_info", (Serializable) exchangeProductBeans.get(position));
                intent.setClass(ExchangeProListActivity.this, ExchangeProDetailActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onRefresh() {
        getExchangeProductInfo(REFRESH);
    }

    @Override
    public void onLoad() {
        // Incremented before the request so that every failure callback can undo it.
        pageindex++;
        getExchangeProductInfo(LOAD);
    }
}
