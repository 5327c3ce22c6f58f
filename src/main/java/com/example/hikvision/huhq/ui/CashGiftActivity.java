/*
 * Shows the user's cash coupons as a paged list with pull-to-refresh and pull-to-load-more, and in
 * "order" mode lets the user pick a coupon or none and hands it back as the activity result.
 * myOnCreate reads the intent, builds the title bar and views, then requests page 1. onRefresh and
 * onLoad change pageNum and call getCashInfo again. Its reply callback parses each page into
 * cashInfos and notifies the adapter built over that list. pageNum and loadedPageNum are shared
 * between the pull handlers and the callbacks, so the page sent and the page kept stay in step.
 */
package com.example.hikvision.huhq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.activitys.SubmitOrderActivity;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.huhq.adapter.CashGiftAdapter;
import com.example.hikvision.huhq.inter.OnReclyerItemClick;
import com.example.hikvision.huhq.json.CashInfo;
import com.example.hikvision.huhq.widget.HikDividerItemDecoration;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券
 */
public class CashGiftActivity extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{
    private SwipeRefreshLayout swip;
    private RecyclerView mCashRvList;
    private CashGiftAdapter mCashAdapter;
    private ProgressBar tishi_bar;
    /**
     * Preselected coupon id from the "cash_id" extra, or -1 when none was passed. It marks the
     * adapter's selection and decides what the back button returns.
     */
    private int cashId;
    /**
     * Caller mode from the "from" extra. Only the value "order" turns on picking, the "no coupon"
     * button and returning a result.
     */
    private String from;
    /**
     * Page to request next, sent as the "p" parameter. onRefresh resets it to 1 and onLoad
     * advances it.
     */
    private int pageNum = 1;
    /**
     * Last page that loaded successfully; a failed request restores pageNum to it.
     */
    private int loadedPageNum = 0;
    //所有代金券
    private ArrayList<CashInfo> cashInfos = new ArrayList<>();
    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        // resolveIntent must run before initView, which reads from and cashId. initView must run
        // before getCashInfo, whose callbacks use tishi_bar, swip and mCashAdapter.
        setContentView(R.layout.activity_cash_gift);
        resolveIntent();
        initTitle();
        initView();
        getCashInfo();
    }

    private void resolveIntent() {
        cashId = getIntent().getIntExtra("cash_id",-1);
        from = getIntent().getStringExtra("from");
    }

    /**
     * 获得代金券列表
     */
    private void getCashInfo() {
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_cash) + "list.json";
        UrlRequestBean urlBean = new UrlRequestBean(CashGiftActivity.this, url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        tishi_bar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // Both the refresh and load indicators are stopped so the user can pull
                        // again after a failure.
                        tishi_bar.setVisibility(View.GONE);
                        swip.setRefreshing(false);
                        swip.setLoading(false);
                        pageNum = loadedPageNum;
                    }

                    @Override
                    public void beforeGOlogin() {
                        tishi_bar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishi_bar.setVisibility(View.GONE);
                        swip.setRefreshing(false);
                        swip.setLoading(false);
                        // Load-more is re-enabled on every reply and turned off below only when
                        // the last page is detected.
                        swip.setPull2load(true);
                        try {
                            if (json.getString("errcode").equals("0")) {
                                // Recording the page only on errcode "0" lets a later failure roll
                                // back to it.
                                loadedPageNum = pageNum;
                                if (pageNum == 1) {
                                    cashInfos.clear();
                                    mCashAdapter.notifyDataSetChanged();
                                }
                                if (json.getJSONObject("pageData").has("data")) {
                                    mNoData.setVisibility(View.GONE);
                                    JSONArray cashArray = json.getJSONObject("pageData").getJSONArray("data");
                                    // Checked before this page's rows are added, so
                                    // cashInfos.size() is still the old count. For example,
                                    // totalRecord 25, 20 rows held and 5 returned gives 25, so
                                    // load-more is switched off.
                                    if (json.getJSONObject("pageData").getInt("totalRecord") == cashInfos.size() + cashArray.length()) {
                                        swip.setPull2load(false);
                                    }
                                    // An empty page shows the no-coupon message.
                                    if (cashArray.length() == 0) {
                                        mNoData.setVisibility(View.VISIBLE);
                                        mNoDataText.setText("暂无代金券！");
                                    } else {
                                        mNoData.setVisibility(View.GONE);
                                        for (int i = 0; i < cashArray.length(); i++) {
                                            JSONObject cash = cashArray.getJSONObject(i);
                                            CashInfo cashInfo = new CashInfo();
                                            cashInfo.setAmount(cash.getInt("amount"));
                                            cashInfo.setCouponId(cash.getInt("couponId"));
                                            cashInfo.setGetTimeStr(cash.getString("getTimeStr"));
                                            cashInfo.setId(cash.getInt("id"));
                                            cashInfo.setStatus(cash.getInt("status"));
                                            cashInfo.setType(cash.getInt("type"));
                                            cashInfo.setUserSid(cash.getString("userSid"));
                                            cashInfo.setValidBeginTimeStr(cash.getString("validBeginTimeStr"));
                                            cashInfo.setValidEndTimeStr(cash.getString("validEndTimeStr"));
                                            // needMeetAmount is optional and defaults to 0. Every
                                            // other field is read with a throwing getter, so a
                                            // missing one raises JSONException and ends parsing of
                                            // the page.
                                            cashInfo.setNeedMeetAmount(cash.has("needMeetAmount") ? cash.getInt("needMeetAmount") : 0);
                                            cashInfos.add(cashInfo);
                                        }
                                        // The preselected coupon is reapplied after each page so
                                        // newly loaded rows can show it as selected.
                                        if(cashId != -1) {
                                            mCashAdapter.setSelectCashId(cashId);
                                        }
                                        mCashAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    mNoData.setVisibility(View.VISIBLE);
                                    mNoDataText.setText("暂无代金券！");
                                }
                            } else {
                                // A non-zero errcode rolls pageNum back and shows errmsg, or an
                                // empty toast when errmsg is absent.
                                pageNum = loadedPageNum;
                                ToastUtils.show(CashGiftActivity.this, json.has("errmsg") ? json.getString("errmsg") : "");
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
        urlBean.addKeyValuePair("p", String.valueOf(pageNum));
        requestManager.addRequest(urlBean);
        // The request is queued on the shared manager and then started.
        requestManager.begin();
    }

    private void initTitle() {
        titleManager = new TitleManager(this, TitleManager.NavType.productDetail, null, null);
        titleManager.setText("代金券");
        titleManager.setLeftBackListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In order mode, going back returns RESULT_OK. With no coupon the intent has no
                // extras, which the caller reads as no coupon; otherwise the coupon matching
                // cashId is returned. If no loaded coupon matches, no result is set and the screen
                // closes.
                if("order".equals(from)) {
                    if(cashId == -1) {
                        //无代金券使用
                        Intent intent = new Intent(CashGiftActivity.this,SubmitOrderActivity.class);
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        for(CashInfo item : cashInfos) {
                            if(item.getId() == cashId) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("cash_item",item);
                                Intent intent = new Intent(CashGiftActivity.this,SubmitOrderActivity.class);
                                intent.putExtra("cash",bundle);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        }
                        finish();
                    }

                } else {
                    finish();
                }
            }
        });
    }

    private void initView() {
        // The "use no coupon" button is shown only in order mode.
        Button mNoUseCash = (Button) findViewById(R.id.no_use_cash);
        tishi_bar = (ProgressBar) findViewById(R.id.tishi_bar);
        swip = (SwipeRefreshLayout) findViewById(R.id.cash_gift_swip);
        swip.setOnRefreshListener(this);
        swip.setOnLoadListener(this);
        mCashRvList = (RecyclerView) findViewById(R.id.cash_gift_list);
        mCashAdapter = new CashGiftAdapter(CashGiftActivity.this,cashInfos);
        mCashRvList.addItemDecoration(new HikDividerItemDecoration(CashGiftActivity.this, LinearLayoutManager.VERTICAL));

        mCashRvList.setLayoutManager(new LinearLayoutManager(this));
        mCashRvList.setAdapter(mCashAdapter);
        mErrorLayout = (LinearLayout) findViewById(R.id.err_img_layout);
        mNoData = (LinearLayout) findViewById(R.id.no_date);
        mNoDataText = (TextView) findViewById(R.id.text);
        // Only in order mode does tapping a row return that coupon. Otherwise no item click
        // handler is set here.
        if("order".equals(from)) {
            mNoUseCash.setVisibility(View.VISIBLE);
            mCashAdapter.setOnReclyerItemClick(new OnReclyerItemClick() {
                @Override
                public void onItemClick(int position, View view) {
                    // Status 2 is rejected with an "already used" toast. Any other status returns
                    // the tapped coupon serialized under "cash_item" inside the "cash" bundle.
                    if(cashInfos.get(position).getStatus() == 2) {
                        ToastUtils.show(CashGiftActivity.this,"该代金券已使用！");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cash_item",cashInfos.get(position));
                        Intent intent = new Intent(CashGiftActivity.this,SubmitOrderActivity.class);
                        intent.putExtra("cash",bundle);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                }
            });
        } else {
            mNoUseCash.setVisibility(View.GONE);
        }
        // Returns RESULT_OK with an intent that carries no extras, the same shape the back button
        // uses for "no coupon".
        mNoUseCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashGiftActivity.this,SubmitOrderActivity.class);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The selection is set before any data arrives, and getCashInfo sets it again after each
        // page.
        if (cashId != -1)
            mCashAdapter.setSelectCashId(cashId);
    }

    @Override
    public void onRefresh() {
        // The list is cleared when page 1 arrives so it replaces, rather than extends, the old
        // rows.
        pageNum = 1;
        getCashInfo();
    }

    @Override
    public void onLoad() {
        // Advanced before the request. A failed load restores it to the last loaded page, so the
        // next pull asks for the same page again.
        pageNum++;
        getCashInfo();
    }
}
