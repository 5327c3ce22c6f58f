/*
 * Lists orders page by page from the server and runs actions on single orders from buttons in each
 * row. The list is filtered by a status code and optional search fields. The status comes from the
 * tab bar, the dropdown menu, a btnName intent extra or the search screen's result. loadData posts
 * the status, the search fields and the page number, readjson turns the reply into Mybean rows in
 * beans, and the adapter draws those rows. Each row shows only the buttons whose action strings
 * the server sent. A button either posts one action and reloads, or fetches detail through
 * LoadDetail and opens a follow-up screen, signing first where required.
 */
package com.example.hikvision.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.PromotionBean;
import com.example.hikvision.beans.PromotionRuleBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.MyPopupWindow;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both swipe callbacks end in loadData: onRefresh passes REFRESH, which restarts at page one, and
 * onLoad passes LOAD, which asks for the page stored in pageindex. Clicks on the tab bar, the
 * search button and the back-to-top view go through the single onClick below. Row buttons and
 * popup entries use their own anonymous listeners.
 */
public class OrderActivity extends ActivityBase implements OnClickListener, SwipeRefreshLayout.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "OrderActivity";

    /**
     * Mode for loadData that blanks the search fields except subsid and sets pageindex back to 1.
     * Its success branch then replaces beans instead of appending to it.
     */
    private static int REFRESH = 0;
    /**
     * Mode for loadData that requests pageindex with the current filter and appends the parsed
     * rows. Callers that want a fresh first page run initstate before passing it.
     */
    private static int LOAD = 1;

    /**
     * Set to true when a signing request starts and when a list request must go through login.
     * onResume checks and resets it, then reloads page one of the current filter. Because it is
     * public and static, there is one flag for the whole process, not one per screen instance.
     */
    public static boolean toRefresh;

    /**
     * Rows shown by the adapter. The same list object is handed to MyBaseAdapter, so it is cleared
     * and appended in place and never replaced.
     */
    private List<Mybean> beans = new ArrayList<>();
    private MyBaseAdapter<Mybean> adapter;


    private ListView orderList;
    private TextView tvall, tvdqz, tvdtj, tvdsh, tvdfh;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Current filter as an orderType code. It starts as ALL (-9), which loadData treats as no
     * filter and leaves out of the request.
     */
    private int status = orderType.ALL.getCode();
    /**
     * List request most recently started by loadData. It is set just before begin and cleared in
     * its onError, beforeGOlogin and onGetData, so a non-null value means a list reply is still
     * outstanding.
     */
    private UrlRequestBean nowRequesting;

    /**
     * Page number sent as p. initstate and REFRESH set it to 1, and readjson moves it to the
     * server's pageIndex plus one while more pages remain.
     */
    private int pageindex;
    /**
     * Becomes true once readjson sees pageIndex equal to totalPage. loadData then turns
     * pull-to-load off so onLoad does not ask past the last page.
     */
    private boolean islast;
    private MyPopupWindow popupWindow;
    /**
     * Lets onResume tell the first resume, which picks the starting tab, from later ones, which
     * only reload when toRefresh is set.
     */
    private boolean isfirst = true;

    //输入条件检索
    private String orderSid;//单号
    /**
     * Search criteria received from SelectOrderActivity. Each one is sent to list.json on every
     * loadData call, so initstate and REFRESH blank them to drop a previous search.
     */
    private String ordersapid;
    private String orderdeliveryid;
    private String subsid;
    private String starttime;//开始时间
    private String endtime;//结束时间
    private String pType;//类别
    private String keyword;//商品名称
    private String linkman;//联系人
    private String addr;//城市
    private String orderSapType;//SAP类型
    /**
     * Items of the order whose detail LoadDetail fetched last; readorderitemjson fills it and the
     * follow-up screens receive it. readorderitemjson only appends, so the detail-loading row
     * buttons other than submit clear it first, and initstate clears it too.
     */
    private List<OrderDetailBean> orderDetaillist = new ArrayList<>();


    /**
     * Pull-down refresh: keeps status and subsid, blanks the other search fields and reloads from
     * page one. The rows are replaced once the reply reports records.
     */
    @Override
    public void onRefresh() {
        loadData(REFRESH);
    }

    /**
     * Overrides ActivityBase's myOnCreate hook. It sets the order layout and the order-list title
     * bar, then calls init to bind views and build the adapter and popup.
     */
    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order);
        titleManager = new TitleManager(this, TitleManager.NavType.orderList, null, null);
        titleManager.setText("我的订单");
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    /**
     * The first resume selects a starting tab. A known btnName extra clicks the matching tab;
     * without the extra, the all-orders tab is clicked, so selectCol, the popup selection and
     * loadData run exactly as for a user tap. Later resumes reload only when toRefresh is set. For
     * example, after a successful sign the flag is true, so the resume resets to page 1 and loads
     * the current status again.
     */
    @Override
    protected void onResume() {


        super.onResume();
        if (isfirst) {
            isfirst = false;
            String btnName = getIntent().getStringExtra("btnName");
            if (btnName != null) {
                openbtn(btnName);
            } else {
                tvall.performClick();
            }
        } else if (toRefresh) {
            // The flag is reset before loading, so one signal causes exactly one reload.
            toRefresh = false;
            initstate();
            loadData(LOAD);
        }


    }

    /**
     * Turns a btnName label into a tab click; the labels match the names in orderType. The shipped
     * label has no tab, so it sets SEND_OUT and loads directly, which leaves every tab black and
     * the popup selection untouched. Any other label matches no case and nothing loads.
     */
    private void openbtn(String btn) {

        switch (btn) {
            case "待签章":
                tvdqz.performClick();
                break;
            case "待提交":
                tvdtj.performClick();
                break;
            case "待审核":
                tvdsh.performClick();
                break;
            case "待发货":
                tvdfh.performClick();
                break;
            case "已发货":
                initstate();
                status = orderType.SEND_OUT.getCode();
                loadData(LOAD);
                break;
            default:
                break;
        }

    }


    /**
     * Binds the tab bar, list, swipe layout and popup to this activity and builds the row adapter.
     * It must run before onResume, because the first resume clicks a tab and every click handler
     * uses popupWindow and swipeRefreshLayout set here.
     */
    public void init() {
        orderList = (ListView) findViewById(R.id.order);
        orderList.setVerticalScrollBarEnabled(false);
        tvall = (TextView) findViewById(R.id.all);
        tvdqz = (TextView) findViewById(R.id.dqz);
        tvdtj = (TextView) findViewById(R.id.dtj);
        tvdsh = (TextView) findViewById(R.id.dsh);
        tvdfh = (TextView) findViewById(R.id.dfh);
        findViewById(R.id.select_more).setOnClickListener(this);
        // The top-right button and the back-to-top view share onClick with the tabs.
        findViewById(R.id.top_right_ibtn1).setOnClickListener(this);
        findViewById(R.id.gotop).setOnClickListener(this);
        tvall.setOnClickListener(this);
        tvdqz.setOnClickListener(this);
        tvdtj.setOnClickListener(this);
        tvdsh.setOnClickListener(this);
        tvdfh.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.promotion_refresh);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Setting SEND_OUT here, before the popup is built with status, means MyPopupWindow
        // receives that code at construction. openbtn later sets the same status and loads.
        if (getIntent().hasExtra("btnName")) {
            if (getIntent().getStringExtra("btnName").equals("已发货")) {
                status = orderType.SEND_OUT.getCode();
            }
        }


        // Row binder for order_content. The ImageView fields below are overwritten on every
        // convert call and used only during that call, so afterwards they hold the views of
        // whichever row was bound last.
        adapter = new MyBaseAdapter<Mybean>(this, beans, R.layout.order_content) {
            private ImageView iv_signature;//签章
            private ImageView iv_split;//分单
            private ImageView iv_modify;//改单
            private ImageView iv_cancle;//取消
            private ImageView iv_confirm;//确认收货
            private ImageView iv_submit;//提交
            private ImageView iv_borrowtobuy;//借用销售单
            private ImageView iv_borrowtoreturn;//借用退货单
            private ImageView iv_return;//退货
            private ImageView iv_confirm_return;//确认退货
            private ImageView iv_swap;//换货
            private ImageView iv_shop;//关联商城订单

            @Override
            protected void convert(ViewHoder hoder, final Mybean bean) {
                String payname = bean.getOrderPayTypeName();
                // Only rows with orderType MF show the score line. isShop "0" prints orderScore,
                // which is 0 when the reply had none; any other isShop value prints a fixed
                // payment text. Other order types hide the line.
                if (("MF").equals(bean.getOrderType())) {
                    hoder.getView(R.id.exchange_coin_resume).setVisibility(View.VISIBLE);
                    if ("0".equals(bean.getIsShop())) {
                        hoder.setText(R.id.exchange_coin_resume, "海康币 : " + bean.getOrderScore());
                    } else {
                        hoder.setText(R.id.exchange_coin_resume, "海绵积分支付");
                    }
                } else {
                    hoder.getView(R.id.exchange_coin_resume).setVisibility(View.GONE);
                }
                // isShop "1" shows the linked shop block with shopOsid and subDealerName, which
                // readjson sets to empty strings when they are absent. isShop comes from getString
                // on the reply, so it is non-null for every row readjson builds.
                if (bean.getIsShop().equals("1")) {
                    hoder.getView(R.id.c1).setVisibility(View.VISIBLE);
                    hoder.getView(R.id.is_shop).setVisibility(View.VISIBLE);
                    hoder.setText(R.id.shop_osid, bean.getShopOsid())
                            .setText(R.id.subdealer_name, bean.getSubDealerName());

                } else {
                    hoder.getView(R.id.c1).setVisibility(View.GONE);
                    hoder.getView(R.id.is_shop).setVisibility(View.GONE);
                }
                // The pay type label is wrapped in parentheses only when it is non-empty:
                // payTypeName "X" gives "(X)", and a missing one gives an empty label. Tapping the
                // top board opens OrderDetailActivity for this row's id.
                hoder.setText(R.id.dqz, bean.getOrderStatus())
                        .setText(R.id.xyed, (payname != null && !"".equals(payname) ? "(" + payname + ")" : ""))
                        .setText(R.id.bh, bean.getSid())
                        .setText(R.id.leibie, bean.getOrderTypeName())
                        .setText(R.id.sap_bh, bean.getOrderSapId())
                        .setText(R.id.sap_sj, bean.getOrderTime())
                        .setText(R.id.suzi, bean.getOrderPrice())
                        .setText(R.id.item_count, bean.getOrderItemCounts())
                        .setClick(R.id.top_board, new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // fj_confirm anywhere in the actions opens the detail screen
                                // with 1, otherwise with 0. With an empty action list, tapping
                                // the header does nothing.
                                Iterator<String> i = bean.getActions().iterator();
                                while (i.hasNext()) {
                                    String value = i.next();
                                    if (bean.getActions().contains("fj_confirm")) {
                                        OrderDetailActivity.actionStart(OrderActivity.this, bean.getId(), "1");
                                    } else {
                                        OrderDetailActivity.actionStart(OrderActivity.this, bean.getId(), "0");
                                    }
                                    return;
                                }
                            }
                        });

                // The type name is shortened with an ellipsis at its end. Android applies this
                // only if the layout limits the line count.
                TextView itemext = (TextView) hoder.getView(R.id.leibie);

                itemext.setEllipsize(TextUtils.TruncateAt.END);
                // readjson keeps at most the first two item picture URLs, so two slots are enough.
                // An order with five items shows two thumbnails, one with a single item shows img1
                // and hides id_img2, and one with no items hides both.
                List<String> imgList = bean.getImgUrls();
                if (imgList.size() > 0) {
                    ((ImageView) hoder.getView(R.id.img1)).setVisibility(View.VISIBLE);
                    hoder.setImageLoader(R.id.img1, bean.getImgUrls().get(0), null);
                } else {
                    ((ImageView) hoder.getView(R.id.img1)).setVisibility(View.GONE);
                }
                if (imgList.size() > 1) {
                    ((ImageView) hoder.getView(R.id.id_img2)).setVisibility(View.VISIBLE);
                    hoder.setImageLoader(R.id.id_img2, bean.getImgUrls().get(1), null);
                } else {
                    ((ImageView) hoder.getView(R.id.id_img2)).setVisibility(View.GONE);
                }
                iv_signature = (ImageView) hoder.getView(R.id.order_signature);
                iv_split = (ImageView) hoder.getView(R.id.order_split);
                iv_modify = (ImageView) hoder.getView(R.id.order_modify);
                iv_cancle = (ImageView) hoder.getView(R.id.order_cancle);
                iv_confirm = (ImageView) hoder.getView(R.id.order_confirm);
                iv_submit = (ImageView) hoder.getView(R.id.order_submit);
                iv_borrowtobuy = (ImageView) hoder.getView(R.id.borrow_to__buy);
                iv_borrowtoreturn = (ImageView) hoder.getView(R.id.borrow_to__return);
                iv_return = (ImageView) hoder.getView(R.id.order_return);
                iv_confirm_return = (ImageView) hoder.getView(R.id.order_confirm_return);
                iv_swap = (ImageView) hoder.getView(R.id.order_swap);
                iv_shop = (ImageView) hoder.getView(R.id.from_shop);

                // Every button starts hidden, and the loop at the end shows again only those named
                // in this order's actions. Without this reset, a row view reused for another order
                // would keep the buttons shown for the previous one.
                iv_signature.setVisibility(View.GONE);
                iv_split.setVisibility(View.GONE);
                iv_modify.setVisibility(View.GONE);
                iv_cancle.setVisibility(View.GONE);
                iv_confirm.setVisibility(View.GONE);
                iv_submit.setVisibility(View.GONE);
                iv_borrowtobuy.setVisibility(View.GONE);
                iv_borrowtoreturn.setVisibility(View.GONE);
                iv_return.setVisibility(View.GONE);
                iv_confirm_return.setVisibility(View.GONE);
                iv_swap.setVisibility(View.GONE);
                iv_shop.setVisibility(View.GONE);

                // Listeners are set again on every bind so that each one captures this row's final
                // bean; a listener left from an earlier bind would act on another order's id.
                // Signing goes straight to the e-seal login with ORDER_TESIGN, without the
                // confirmation dialog used for fj submission.
                iv_signature.setOnClickListener(new OnClickListener() { //签章
                    @Override
                    public void onClick(View v) {
                        goTESign(bean.getId(), EnumTEsignAction.ORDER_TESIGN);
                    }
                });


                iv_split.setOnClickListener(new OnClickListener() {  //分单
                    @Override
                    public void onClick(View v) {
                        // LoadDetail action codes: 1 modify, 2 split, 3 borrow to buy, 4 borrow
                        // return, 5 return, 6 swap, 7 shop link, 8 submit. Clearing
                        // orderDetaillist first matters because readorderitemjson only appends.
                        orderDetaillist.clear();

                        LoadDetail(bean.getId(), bean.getActions(), 2);
                    }
                });
                iv_modify.setOnClickListener(new OnClickListener() {  //改单
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 1);

                    }
                });
                iv_cancle.setOnClickListener(new OnClickListener() { //取消
                    @Override
                    public void onClick(View v) {
                        DialogDiy dd = new DialogDiy();
                        // Asks before cancelling: the first listener only returns, and the second
                        // runs cancleorder with this row's id.
                        dd.showNormalDialog(OrderActivity.this, "是否取消订单", "取消", "确定", new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                return;
                            }
                        }, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancleorder(bean.getId());
                            }
                        });

                    }
                });
                iv_confirm.setOnClickListener(new OnClickListener() { //确认收货
                    @Override
                    public void onClick(View v) {
                        // Receipt confirmation posts at once, with no confirmation dialog; the
                        // reload happens from the success dialog.
                        orderconfirm(bean.getId());

                    }
                });
                // The submit button is shown only for fj_confirm or split_confirm, so the actions
                // list is non-empty here and the loop body runs once before returning. With
                // split_confirm alone, linkedorder shows the linked orders and a total before
                // submitting. With fj_confirm, LoadDetail code 8 decides whether signing comes
                // first.
                iv_submit.setOnClickListener(new OnClickListener() { //提交
                    @Override
                    public void onClick(View v) {
                        // 任一操作为fj_confirm时走签章提交
                        for (int i = 0; i < bean.getActions().size(); i++) {
                            if (bean.getActions().contains("fj_confirm")) {
                                LoadDetail(bean.getId(), bean.getActions(), 8);
                            } else {
                                linkedorder(bean.getId());
                            }
                            return;
                        }

                    }
                });
                iv_borrowtobuy.setOnClickListener(new OnClickListener() {  //借用销售单
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 3);

                    }
                });
                iv_borrowtoreturn.setOnClickListener(new OnClickListener() { //借用退货单
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 4);

                    }
                });
                iv_return.setOnClickListener(new OnClickListener() { //退货
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 5);

                    }
                });
                iv_confirm_return.setOnClickListener(new OnClickListener() { //确认退货
                    @Override
                    public void onClick(View v) {
                        // Return confirmation posts at once, just like receipt confirmation.
                        ConfirmReturn(bean.getId());
                    }
                });
                iv_swap.setOnClickListener(new OnClickListener() { //换货
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        // Code 6 later picks the swap type, depending on whether the reloaded
                        // actions contain swap or swap_pt.
                        LoadDetail(bean.getId(), bean.getActions(), 6);

                    }
                });
                iv_shop.setOnClickListener(new OnClickListener() {   //关联商城订单
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        // Code 7 opens FromShopActivity with the order, the address and the item
                        // list.
                        LoadDetail(bean.getId(), bean.getActions(), 7);
                    }
                });

                // Maps each server action string to one button, and several strings share a
                // button. edit, edit_item_num and edit_item_swap all show modify; fj_confirm and
                // split_confirm show submit; swap and swap_pt show swap. Strings not listed are
                // ignored, and duplicates just set the same visibility twice. For example, actions
                // ["cancel","fj_confirm"] show only cancel and submit.
                if (bean.getActions().size() != 0) {
                    for (int i = 0; i < bean.getActions().size(); i++) {
                        String value = bean.getActions().get(i);

                        if (value.equals("sign")) {//签章
                            iv_signature.setVisibility(View.VISIBLE);
                        } else if (value.equals("split")) {//分单
                            iv_split.setVisibility(View.VISIBLE);
                        } else if (value.equals("edit") || value.equals("edit_item_num") || value.equals("edit_item_swap")) {//改单
                            iv_modify.setVisibility(View.VISIBLE);
                        } else if (value.equals("cancel")) {//取消
                            iv_cancle.setVisibility(View.VISIBLE);
                        } else if (value.equals("received_confirm")) {//确认收货
                            iv_confirm.setVisibility(View.VISIBLE);
                        } else if (value.equals("fj_confirm") || value.equals("split_confirm")) {//提交
                            iv_submit.setVisibility(View.VISIBLE);
                        } else if (value.equals("return")) {//退货
                            iv_return.setVisibility(View.VISIBLE);
                        } else if (value.equals("swap") || value.equals("swap_pt")) {//换货
                            iv_swap.setVisibility(View.VISIBLE);
                        } else if (value.equals("jy_buy")) {//借用销售单
                            iv_borrowtobuy.setVisibility(View.VISIBLE);
                        } else if (value.equals("jy_return")) {//借用退货单
                            iv_borrowtoreturn.setVisibility(View.VISIBLE);
                        } else if (value.equals("returned_confirm")) {//确认退货
                            iv_confirm_return.setVisibility(View.VISIBLE);
                        } else if (value.equals("split_shop")) {//关联商城订单
                            iv_shop.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }


        };

        orderList.setAdapter(adapter);
        orderList.setItemsCanFocus(false);


        // Dropdown menu of all filters. Each entry dismisses the popup, sets status, marks itself
        // selected and loads page one. It also runs initstate, which leaves status alone, so the
        // order of those two calls does not matter. These entries do not call selectCol, so the
        // tab colours stay as they were. The select entry opens the search screen instead.
        popupWindow = new MyPopupWindow(this, new OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                switch (view.getId()) {
                    case R.id.all:
                        status = orderType.ALL.getCode();
                        initstate();

                        popupWindow.select(R.id.all);
                        loadData(LOAD);
                        break;

                    case R.id.a1:
                        status = orderType.WAIT_SIGN.getCode();
                        initstate();

                        popupWindow.select(R.id.a1);
                        loadData(LOAD);
                        break;
                    case R.id.a2:
                        status = orderType.WAIT_SUBMIT.getCode();
                        initstate();

                        popupWindow.select(R.id.a2);
                        loadData(LOAD);
                        break;
                    case R.id.a5:
                        status = orderType.WAIT_SEND.getCode();
                        initstate();

                        popupWindow.select(R.id.a5);
                        loadData(LOAD);
                        break;
                    case R.id.a3:
                        status = orderType.WAIT_APPROVE.getCode();
                        initstate();

                        popupWindow.select(R.id.a3);
                        loadData(LOAD);
                        break;
                    case R.id.a4:
                        status = orderType.WAIT_PAY.getCode();
                        initstate();

                        popupWindow.select(R.id.a4);
                        loadData(LOAD);
                        break;
                    case R.id.a6:
                        status = orderType.USER_CANCEL.getCode();
                        initstate();

                        popupWindow.select(R.id.a6);
                        loadData(LOAD);
                        break;
                    case R.id.a7:
                        status = orderType.SEND_OUT_PART.getCode();
                        initstate();

                        popupWindow.select(R.id.a7);
                        loadData(LOAD);
                        break;
                    case R.id.a8:
                        status = orderType.SEND_OUT.getCode();
                        initstate();

                        popupWindow.select(R.id.a8);
                        loadData(LOAD);
                        break;
                    case R.id.a9:
                        status = orderType.RECEIVED.getCode();
                        initstate();

                        popupWindow.select(R.id.a9);
                        loadData(LOAD);
                        break;
                    case R.id.a10:
                        status = orderType.RETURNED.getCode();
                        initstate();

                        popupWindow.select(R.id.a10);
                        loadData(LOAD);
                        break;
                    case R.id.a11:
                        status = orderType.RETURNED_OK.getCode();
                        initstate();

                        popupWindow.select(R.id.a11);
                        loadData(LOAD);
                        break;
                    case R.id.a12:
                        status = orderType.OVER_LIMIT.getCode();
                        initstate();

                        popupWindow.select(R.id.a12);
                        loadData(LOAD);
                        break;
                    case R.id.a13:
                        status = orderType.WAIT_PAY_SAP.getCode();
                        initstate();

                        popupWindow.select(R.id.a13);
                        loadData(LOAD);
                        break;
                    // Opens the search screen with request code 1; its answer arrives in
                    // onActivityResult.
                    case R.id.select:
                        Intent intent = new Intent(OrderActivity.this,
                                SelectOrderActivity.class);
                        startActivityForResult(intent, 1);
                        break;
                    default:
                        break;
                }

            }
        }, status);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            initstate();
            orderSid = data.getStringExtra("sid");
            ordersapid = data.getStringExtra("sapid");
            orderdeliveryid = data.getStringExtra("deliveryid");
            subsid = data.getStringExtra("subsid");
            starttime = data.getStringExtra("starttime");
            endtime = data.getStringExtra("endtime");
            pType = data.getStringExtra("pType");
            keyword = data.getStringExtra("keyword");
            linkman = data.getStringExtra("linkman");
            addr = data.getStringExtra("addr");
            orderSapType = data.getStringExtra("orderSapType");
            if (data.getStringExtra("orderStatus") != null) {
                status = Integer.parseInt(data.getStringExtra("orderStatus"));
            }
            loadData(LOAD);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                initstate();
                status = orderType.ALL.getCode();
                selectCol(status);
                popupWindow.select(R.id.all);
                loadData(LOAD);
                break;

            case R.id.dqz:
                initstate();
                status = orderType.WAIT_SIGN.getCode();
                selectCol(status);
                popupWindow.select(R.id.a1);
                loadData(LOAD);
                break;

            case R.id.dtj:
                initstate();
                status = orderType.WAIT_SUBMIT.getCode();
                selectCol(status);
                popupWindow.select(R.id.a2);
                loadData(LOAD);
                break;


            case R.id.select_more:
                // Shows the filter menu under the aaaa view. The shadow overlay becomes visible
                // 200 ms later, through a Handler bound to the main thread's looper because
                // onClick runs there.
                popupWindow.showAsDropDown(findViewById(R.id.aaaa), 0, 0);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.shadow).setVisibility(View.VISIBLE);

                    }
                }, 200);
                break;

            case R.id.dsh:
                initstate();
                status = orderType.WAIT_APPROVE.getCode();
                selectCol(status);
                popupWindow.select(R.id.a3);
                loadData(LOAD);
                break;

            case R.id.dfh:
                initstate();
                status = orderType.WAIT_SEND.getCode();
                selectCol(status);
                popupWindow.select(R.id.a5);
                loadData(LOAD);
                break;

            case R.id.gotop:
                try {
                    // Jumps the list back to its first row.
                    orderList.setSelection(0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    LogContent.printErrLog(e, this);
                }
                break;

            // Opens the same search screen as the popup's select entry, with the same request code
            // 1.
            case R.id.top_right_ibtn1:
                Intent intent = new Intent(OrderActivity.this, SelectOrderActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Runs the e-seal login and signing flow, then passes code and sealId on according to action:
     * ORDER_TESIGN goes to submitOrderTESgin and FJ_SUBMIT to preFjSubmit. It stops at once when
     * notNeedReLogin returns false. The account and id-card values are empty, the auth and seal
     * types are fixed strings, and the name is the companyName value stored through DButil.
     */
    private void goTESign(final String orderId, final EnumTEsignAction action) {
        if (!UrlRequestManager.Instance.notNeedReLogin(dialogDiy2, OrderActivity.this)) {
            return;
        }
        String authType = "3,1,4";
        String sealType = "1";
        String accountId = "";
        String idCard = "";//身份证
        String name = DButil.getValue(OrderActivity.this, "companyName");
        MyApplication.mTESeal.loginAndSign(accountId, authType, sealType, idCard, name, OrderActivity.this, new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject result) {
                LogContent.printLog("onComplete   " + result.toString());
                try {
                    // code and sealId are read only when errCode is zero, so a non-zero errCode
                    // shows msg.
                    int errCode = result.getInt("errCode");
                    // msg is read before errCode is tested. A result without msg therefore lands
                    // in the catch and shows the generic failure toast, even when errCode is 0.
                    String msg = result.getString("msg");//错误信息
                    if (errCode == 0) {
                        String code = result.getString("code");
                        String sealId = result.getString("sealId");
                        Log.d(TAG, "-----------code--------:" + code);
                        Log.d(TAG, "-----------sealId--------:" + sealId);
                        // 0为成功 其他为错误
                        switch (action) {
                            case ORDER_TESIGN:
                                submitOrderTESgin(code, sealId, orderId);
                                break;
                            case FJ_SUBMIT:
                                preFjSubmit(code, sealId, orderId);
                                break;
                        }
                    } else {
                        Toast.makeText(OrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(OrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(JSONObject error) {
                Toast.makeText(OrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
            }

            // Cancelling the signing leaves the screen unchanged and shows nothing.
            @Override
            public void onCancel(JSONObject result) {

            }
        });
    }

    /**
     * Asks before signing for fj submission: the first listener does nothing, and the second
     * starts goTESign with the given order and action. Only LoadDetail code 8 calls it, when the
     * reply has orderSignOpen true.
     */
    private void showTESginDialog(final String orderId, final EnumTEsignAction action) {
        DialogDiy.showTESginDialog(OrderActivity.this, new DialogDiy.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new DialogDiy.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {
                goTESign(orderId, action);
            }
        });
    }

    /**
     * Sends the signing result for an order to sign_order.json under a progress dialog the user
     * cannot cancel. beforeRequest sets toRefresh, so calling onResume on success reloads: isfirst
     * is already false and toRefresh is true, so onResume clears the flag, runs initstate and
     * loads page one of the current status. If the request fails, toRefresh stays true and the
     * next real resume reloads instead.
     */
    private void submitOrderTESgin(String code, String sealId, String orderId) {
        final ProgressDialog dialog = ProgressDialog.show(OrderActivity.this, null, "正在提交，请稍后……");
        dialog.setCancelable(false);
        UrlRequestManager http = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order.json";
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                toRefresh = true;
            }

            @Override
            public void beforeGOlogin() {
                dialog.dismiss();
            }

            @Override
            public void onError() {
                dialog.dismiss();
                Toast.makeText(OrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onGetData(JSONObject response) {
                dialog.dismiss();
                try {
                    // errcode is compared as a string, so a reply without it throws JSONException
                    // and shows the failure toast.
                    if (response.getString("errcode").equals("0")) {
                        Toast.makeText(OrderActivity.this, "签章成功", Toast.LENGTH_SHORT).show();
                        OrderActivity.this.onResume();
                    } else {
                        Toast.makeText(OrderActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                }
            }


        });


        http.addRequest(urlBean);
        urlBean.addKeyValuePair("orderId", orderId);
        urlBean.addKeyValuePair("code", code);
        urlBean.addKeyValuePair("sealId", sealId);
        http.begin();


    }

    /**
     * Paints all five tabs black, then paints the one whose status matches red. Codes without a
     * tab, such as SEND_OUT from openbtn or a status only in the popup, leave all five black.
     */
    private void selectCol(int colnum) {

        tvall.setTextColor(Color.BLACK);
        tvdqz.setTextColor(Color.BLACK);
        tvdfh.setTextColor(Color.BLACK);
        tvdsh.setTextColor(Color.BLACK);
        tvdtj.setTextColor(Color.BLACK);
        if (colnum == (orderType.ALL.getCode())) {
            tvall.setTextColor(Color.RED);
        } else if (colnum == (orderType.WAIT_SIGN.getCode())) {
            tvdqz.setTextColor(Color.RED);
        } else if (colnum == (orderType.WAIT_SUBMIT.getCode())) {
            tvdtj.setTextColor(Color.RED);
        } else if (colnum == (orderType.WAIT_APPROVE.getCode())) {
            tvdsh.setTextColor(Color.RED);
        } else if (colnum == (orderType.WAIT_SEND.getCode())) {
            tvdfh.setTextColor(Color.RED);
        }

    }

    /**
     * Order states, each with the numeric code sent as orderStatus and a display name. ALL (-9) is
     * only a marker on the client, and loadData leaves orderStatus out for it. onActivityResult
     * parses a raw code and stores it in status as it is, so status need not match any constant.
     */
    public enum orderType {
        ALL(-9, "全部订单"),
        MERGED(-2, "已合并"),
        WAIT_SIGN(-1, "待签章"),
        WAIT_SUBMIT(0, "待提交"),
        WAIT_APPROVE(1, "待审核"),
        WAIT_PAY(2, "待付款"),
        WAIT_SEND(3, "待发货"),
        USER_CANCEL(4, "已撤单"),
        SEND_OUT_PART(5, "部分发货"),
        SEND_OUT(6, "已发货"),
        RECEIVED(7, "已确认收货"),
        RETURNING(8, "退货中"),
        RETURNED(9, "已退货"),
        RETURNED_OK(10, "已确认退货"),
        OVER_LIMIT(20, "超限额"),
        WAIT_PAY_SAP(200, "处理收款中");


        private int code;
        private String name;

        private orderType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }


    }

    /**
     * Resets the list to a fresh first page. It empties beans and orderDetaillist, clears islast,
     * sets pageindex to 1 and re-enables the swipe layout. It also blanks every search field,
     * including subsid, which REFRESH keeps, and leaves status alone. The adapter is not notified
     * here; the cleared list reaches the screen when loadData's success path calls
     * notifyDataSetChanged.
     */
    public void initstate() {
        beans.clear();
        islast = false;
        pageindex = 1;
        swipeRefreshLayout.setEnabled(true);
        orderSid = "";//单号
        ordersapid = "";
        orderdeliveryid = "";
        subsid = "";
        starttime = "";//开始时间
        endtime = "";//结束时间
        pType = "";//类别
        keyword = "";//商品名称
        linkman = "";//联系人
        addr = "";//城市
        orderSapType = "";//SAP类型
        orderDetaillist.clear();
    }



    /**
     * Requests one page of orders from list.json with the current status, search fields and
     * pageindex. As the reply comes back it updates the progress bar, the error and empty panels
     * and the swipe indicators. refreshOrLoad should be REFRESH or LOAD; any other value sends
     * like LOAD and reaches neither branch on success, so its rows are appended.
     */
    private void loadData(int refreshOrLoad) {


        // A list request still outstanding gets its isCanel flag set before the new request is
        // built, and nowRequesting later points at the new one.
        if (nowRequesting != null) {
            nowRequesting.isCanel = true;
        }

        // REFRESH blanks the search fields other than subsid and restarts paging. beans is cleared
        // only later, when the reply reports records, so the old rows stay on screen while the
        // request is loading.
        if (refreshOrLoad == REFRESH) {

            orderSid = "";//单号
            ordersapid = "";
            orderdeliveryid = "";
            starttime = "";//开始时间
            endtime = "";//结束时间
            pType = "";//类别
            keyword = "";//商品名称
            linkman = "";//联系人
            addr = "";//城市
            orderSapType = "";//SAP类型


            islast = false;
            pageindex = 1;
            swipeRefreshLayout.setEnabled(true);
        }

        // The progress bar, the error panel and the empty panel are shared with the action
        // requests below, which show and hide the same views.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        final LinearLayout noDateLayout = (LinearLayout) findViewById(R.id.no_date);
        TextView tv_text = (TextView)findViewById(R.id.text);
        tv_text.setText("对不起，没有相关订单信息");
        UrlRequestManager http = UrlRequestManager.Instance;

        String url = SomeUtils.getUrl(R.string.json_orders) + "list.json";
        // Tapping the error panel retries with LOAD and the unchanged pageindex and fields. The
        // action methods set their own listener on this same panel, so the retry does whatever the
        // request that set it last defined.
        errMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LogContent.printLog("fdgggdggddg");
                loadData(LOAD);
            }
        });

        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {

                // Before sending, the error and empty panels are hidden and the progress bar is
                // shown.
                errMsg.setVisibility(View.GONE);

                tishiBar.setVisibility(View.VISIBLE);
                noDateLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // Clearing nowRequesting in every outcome records that no list reply is
                // outstanding.
                nowRequesting = null;
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);

                swipeRefreshLayout.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void beforeGOlogin() {
                // toRefresh makes the next onResume reload page one of this status, so the list is
                // refreshed when the screen is resumed later.
                toRefresh = true;
                nowRequesting = null;
                tishiBar.setVisibility(View.GONE);
                swipeRefreshLayout.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onGetData(JSONObject s) {
                nowRequesting = null;

                tishiBar.setVisibility(View.GONE);
                try {
                    // totalRecord decides the branch. Above zero, a REFRESH first empties beans
                    // and re-enables pull-to-load, then readjson appends the page. Zero shows the
                    // no-data panel and leaves beans unchanged. For example, a LOAD of page 2 with
                    // totalRecord 35 appends that page to the rows already shown.
                    int totalRecord = (s.getJSONObject("pageData")).getInt("totalRecord");
                    if (totalRecord > 0) {
                        if (refreshOrLoad == REFRESH) {
                            swipeRefreshLayout.setPull2load(true);
                            beans.clear();
                        } else if (refreshOrLoad == LOAD) {
                        }
                        readjson(s);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                        // readjson sets islast when the page just parsed is the last one, so
                        // pull-to-load is turned off after the rows are added, not before.
                        if (islast) {
                            swipeRefreshLayout.setPull2load(false);
                        }
                    } else {
                        // 找不到
                        noDateLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Runs in both branches, so a list emptied by initstate is redrawn even when
                    // the reply has no records.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });

        // Every search field is sent, even when empty. The one exception is subSid, which is added
        // only when it is non-null and non-empty.
        urlbean.addKeyValuePair("orderSid", orderSid);
        urlbean.addKeyValuePair("orderSapId", ordersapid);
        urlbean.addKeyValuePair("deliveryId", orderdeliveryid);
        if (subsid != null && !"".equals(subsid))
            urlbean.addKeyValuePair("subSid", subsid);
        urlbean.addKeyValuePair("beginDate", starttime);
        urlbean.addKeyValuePair("endDate", endtime);
        urlbean.addKeyValuePair("pType", pType);
        urlbean.addKeyValuePair("keyword", keyword);
        urlbean.addKeyValuePair("linkman", linkman);
        urlbean.addKeyValuePair("addr", addr);
        urlbean.addKeyValuePair("orderSapType", orderSapType);
        // p carries the wanted page. orderStatus is sent only for a real filter, so ALL asks for
        // every status.
        urlbean.addKeyValuePair("p", String.valueOf(pageindex));
        if (status != orderType.ALL.getCode()) {
            urlbean.addKeyValuePair("orderStatus",
                    String.valueOf(status));
        }
        // nowRequesting is set before begin, so a loadData call made while this request is pending
        // can mark it.
        http.addRequest(urlbean);
        nowRequesting = urlbean;
        http.begin();
    }


    @Override
    public void onLoad() {
        findViewById(R.id.gotop).setVisibility(View.VISIBLE);
        loadData(LOAD);
    }

    /**
     * Appends one Mybean per entry of pageData.data to beans and updates paging; nothing is read
     * when errcode is not 0. For paging, pageIndex 2 of totalPage 5 sets pageindex to 3, while 5
     * of 5 sets islast and leaves pageindex alone. Any failure is caught and logged, so rows
     * parsed before it stay in beans and later entries are skipped.
     */
    private void readjson(JSONObject json) {

        try {
            if (json.getInt("errcode") == 0) {
                JSONObject JOpD = json.getJSONObject("pageData");

                if (JOpD.getInt("pageIndex") == JOpD.getInt("totalPage")) {
                    islast = true;
                } else {
                    pageindex = JOpD.getInt("pageIndex") + 1;
                }


                if (JOpD.has("data")) {
                    JSONArray JApDd = JOpD.getJSONArray("data");
                    for (int i = 0; i < JApDd.length(); i++) {
                        JSONObject JOpDd = JApDd.getJSONObject(i);
                        JSONArray jarr = JOpDd.getJSONArray("orderItems");
                        Mybean bean = new Mybean();
                        int length = jarr.length();
                        String httpUrl = SomeUtils.getUrl(R.string.json_img_url);
                        List<String> imgUrls = new ArrayList<String>();
                        String url1;
                        // Only the first two items give picture URLs. Each URL is the configured
                        // image base plus itemPicUrl, or the bare base when the item has none, so
                        // imgUrls holds min(items, 2) entries.
                        for (int j = 0; j < length; j++) {
                            if (j < 2) {
                                url1 = httpUrl
                                        + ((jarr.getJSONObject(j).has("itemPicUrl")) ? jarr.getJSONObject(j).getString("itemPicUrl") : "");
                                imgUrls.add(url1);
                            }
                        }
                        bean.setImgUrls(imgUrls);
                        // The count label wraps totalNum: totalNum 4 gives "共4件" followed by a tab
                        // and the arrow sign.
                        bean.setOrderItemCounts("共" + JOpDd.getString("totalNum") + "件\t＞");
                        JSONObject JOpDdo = JOpDd.getJSONObject("order");
                        bean.setId(JOpDdo.getString("id"));
                        bean.setIsShop(JOpDdo.getString("isShop"));
                        bean.setOrderStatus(JOpDdo.getString("statusName"));
                        bean.setSid(JOpDdo.getString("sid"));//			订单编号SID
                        // Optional fields default to an empty string, or to 0 for orderScore, so
                        // the adapter can show them without null checks. Fields read with plain
                        // getString are required, and a missing one ends parsing through the
                        // catch.
                        bean.setOrderPayTypeName((JOpDdo.has("payTypeName")) ? JOpDdo.getString("payTypeName") : "");//付款方式PayTypeName

                        bean.setOrderTypeName(JOpDdo.getString("orderTypeName"));
                        bean.setOrderType(JOpDdo.getString("orderType"));
                        bean.setOrderScore((JOpDdo.has("orderScore")) ? JOpDdo.getDouble("orderScore") : 0);//积分
                        bean.setOrderSapId((JOpDdo.has("orderSapId")) ? JOpDdo.getString("orderSapId") : "");//SAP单号
                        // orderActualReceipt is formatted through SomeUtils.numberformat before it
                        // is displayed.
                        bean.setOrderPrice((JOpDdo.has("orderActualReceipt"))
                                ? SomeUtils.numberformat(JOpDdo.getString("orderActualReceipt")) : "");
                        bean.setOrderTime(JOpDdo.getString("createDateStr"));//创建日期
                        bean.setShopOsid((JOpDdo.has("shopOsid")) ? JOpDdo.getString("shopOsid") : "");
                        bean.setSubDealerName((JOpDdo.has("subDealerName")) ? JOpDdo.getString("subDealerName") : "");

                        // Each action is cast to String. A non-string entry throws
                        // ClassCastException, which the outer catch handles like any JSON error.
                        JSONArray ja = JOpDdo.getJSONArray("actions");
                        List<String> l = new LinkedList<String>();
                        for (int i1 = 0; i1 < ja.length(); i1++) {
                            l.add((String) ja.get(i1));
                        }
                        bean.setActions(l);

                        beans.add(bean);


                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开放或禁止点击按钮
     *
     * @param iscan
     */
    public void canclick(boolean iscan) {
        // Enables or disables the tabs and the filter menu button while an action request is
        // pending. The search button and the row buttons stay clickable.
        findViewById(R.id.all).setEnabled(iscan);
        findViewById(R.id.dqz).setEnabled(iscan);
        findViewById(R.id.dtj).setEnabled(iscan);
        findViewById(R.id.dsh).setEnabled(iscan);
        findViewById(R.id.dfh).setEnabled(iscan);
        findViewById(R.id.select_more).setEnabled(iscan);
    }

    /*
     * 取消订单
     * */
    private void cancleorder(String id) {
        // Posts orderId to cancel.json. While it runs, the shared progress bar shows and the tabs
        // are disabled, and every outcome re-enables them. errcode "0" shows a dialog whose button
        // resets to page one and reloads. Any other errcode shows nothing and leaves the list
        // unchanged.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        // A retry from the error panel reloads the list; it does not resend the cancel request.
        errMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadData(LOAD);
            }
        });
        UrlRequestManager http = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "cancel.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                canclick(true);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

            @Override
            public void onGetData(JSONObject response) {

                tishiBar.setVisibility(View.GONE);
                canclick(true);

                try {
                    if (response.getString("errcode").equals("0")) {
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(OrderActivity.this, "取消成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(LOAD);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });


        urlbean.addKeyValuePair("orderId", id);
        http.addRequest(urlbean);
        http.begin();
    }

    /*
     * 确认收货
     * */
    private void orderconfirm(String id) {
        // Same flow as cancleorder, against received.json. The progress bar shows and the tabs are
        // disabled while it is pending, the success dialog reloads, and a non-zero errcode shows
        // nothing. The error panel retries the list.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadData(LOAD);
            }
        });
        UrlRequestManager http = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "received.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                canclick(true);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

            @Override
            public void onGetData(JSONObject response) {

                tishiBar.setVisibility(View.GONE);
                canclick(true);

                try {
                    if (response.getString("errcode").equals("0")) {
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(OrderActivity.this, "收货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(LOAD);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });


        urlbean.addKeyValuePair("orderId", id);
        http.addRequest(urlbean);
        http.begin();
    }

    /**
     * 确认退货
     *
     * @param id
     */
    private void ConfirmReturn(String id) {
        // Same flow as cancleorder, against returned.json. The reload runs from the success
        // dialog's button, and a non-zero errcode shows nothing.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadData(LOAD);
            }
        });
        UrlRequestManager http = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "returned.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                canclick(true);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

            @Override
            public void onGetData(JSONObject response) {

                tishiBar.setVisibility(View.GONE);
                canclick(true);

                try {
                    if (response.getString("errcode").equals("0")) {
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(OrderActivity.this, "确认退货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(LOAD);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });


        urlbean.addKeyValuePair("orderId", id);
        http.addRequest(urlbean);
        http.begin();
    }

    /*
     * 提交
     *
     * */
    private void submit(String id) {
        // Posts orderId to split_confirm.json; only the left button of the linked-orders dialog
        // reaches it. Unlike the similar methods, its error-panel retry also runs initstate, so
        // the retry starts over at page one with the search fields cleared.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                initstate();
                loadData(LOAD);
            }
        });
        UrlRequestManager http = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "split_confirm.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                canclick(true);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

            @Override
            public void onGetData(JSONObject response) {

                tishiBar.setVisibility(View.GONE);
                canclick(true);

                try {
                    if (response.getString("errcode").equals("0")) {
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(OrderActivity.this, "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(LOAD);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });


        urlbean.addKeyValuePair("orderId", id);
        http.addRequest(urlbean);
        http.begin();
    }

    /**
     * 签章后预提交
     *
     * @param code    电子签章CODE
     * @param sealId  电子签章sealId
     * @param orderId
     */
    private void preFjSubmit(String code, String sealId, String orderId) {
        // Second step of fj submission with signing: sends code, sealId and orderId to
        // sign_order_pre_fj_accept.json. On errcode 0 it passes the returned signId to doFjSubmit.
        // Any other errcode shows errmsg in a dialog whose button calls onResume. That reloads
        // only when toRefresh is already set; otherwise the list stays as it is.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadData(LOAD);
            }
        });
        UrlRequestManager http = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order_pre_fj_accept.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                canclick(true);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

            @Override
            public void onGetData(JSONObject response) {

                tishiBar.setVisibility(View.GONE);
                canclick(true);

                DialogDiy dd = new DialogDiy();
                try {


                    if (response.getString("errcode").equals("0")) {
                        String signId = response.getString("signId");
                        // doFjSubmit's beforeRequest shows the progress bar again and disables the
                        // tabs again, just after they were restored above.
                        doFjSubmit(signId, orderId);
                    } else {
                        dd.showNormalDialog(OrderActivity.this, response.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResume();
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });


        urlbean.addKeyValuePair("code", code);
        urlbean.addKeyValuePair("sealId", sealId);
        urlbean.addKeyValuePair("orderId", orderId);
        http.addRequest(urlbean);
        http.begin();


    }

    /**
     * 提交
     *
     * @param signId  签章接口返回的ID
     * @param orderId
     */
    private void doFjSubmit(String signId, String orderId) {
        // Final fj_confirm.json call with signId and orderId. signId is null when LoadDetail finds
        // signing off and calls this directly. Success and failure both show a dialog, with fixed
        // text or errmsg, whose button resets and reloads page one. Either way, the row's state is
        // read again from the server.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadData(LOAD);
            }
        });
        UrlRequestManager http = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "fj_confirm.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                canclick(true);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

            @Override
            public void onGetData(JSONObject response) {

                tishiBar.setVisibility(View.GONE);
                canclick(true);

                try {

                    DialogDiy dd = new DialogDiy();

                    if (response.getString("errcode").equals("0")) {
                        dd.showNormalDialog(OrderActivity.this, "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(LOAD);
                            }
                        });
                    } else {
                        dd.showNormalDialog(OrderActivity.this, response.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(LOAD);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });


        urlbean.addKeyValuePair("signId", signId);
        urlbean.addKeyValuePair("orderId", orderId);
        http.addRequest(urlbean);
        http.begin();

    }

    /*
     * 获取关联订单信息
	 * */
    private void linkedorder(String id) {
        // Fetches the orders linked to id from linked_orders.json and opens ShowDialog with them.
        // Each entry must have all eight fields read here, and orderActualReceipt is formatted
        // before it is stored. A JSONException stops the loop, but ShowDialog still runs with the
        // entries parsed so far, possibly none.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadData(LOAD);
            }
        });
        UrlRequestManager http = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_orders) + "linked_orders.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                canclick(true);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

            @Override
            public void onGetData(JSONObject response) {

                tishiBar.setVisibility(View.GONE);
                canclick(true);
                List<OrderDetailBean> odlist = new ArrayList<OrderDetailBean>();
                try {
                    JSONArray ja = response.getJSONArray("orders");

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        OrderDetailBean od = new OrderDetailBean();
                        od.setId(jo.getString("id"));
                        od.setItemActualRecipt(SomeUtils.numberformat(jo.getString("orderActualReceipt")));
                        od.setItemBen(jo.getString("orderBend"));
                        od.setItemDiscount(jo.getString("orderDiscount"));
                        od.setItemPreference(jo.getString("orderPreference"));
                        od.setItemReceipt(jo.getString("orderReceipt"));
                        od.setItemStatus(jo.getString("orderStatus"));
                        od.setItemSid(jo.getString("sid"));
                        odlist.add(od);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even after a parse error, so the user can still submit or close.
                ShowDialog(odlist, id);
            }


        });


        urlbean.addKeyValuePair("id", id);
        http.addRequest(urlbean);
        http.begin();
    }

    /**
     * 关联订单的提交Dialog
     *
     * @param odlist
     * @param id
     */
    private void ShowDialog(List<OrderDetailBean> odlist, final String id) {
        // Shows the linked orders, each with its sid and formatted receipt, together with their
        // sum. The dialog is shown before its window content is replaced by dialog_submit, and the
        // views are then looked up in that window. Back cannot cancel it, so one of the two text
        // buttons must close it. The left one runs submit for id and dismisses, and the right one
        // only dismisses.
        final AlertDialog build = new AlertDialog.Builder(this).create();
        build.show();
        Double all = 0.0;
        build.setCancelable(false);
        final Window window = build.getWindow();
        window.setContentView(R.layout.dialog_submit);
        TextView tv_totalprice = (TextView) window.findViewById(R.id.totalprice);
        TextView tv_dialogleft = (TextView) window.findViewById(R.id.dialog_left);
        TextView tv_dialogright = (TextView) window.findViewById(R.id.dialog_right);
        ListView list = (ListView) window.findViewById(R.id.list);
        list.setAdapter(new MyBaseAdapter<OrderDetailBean>(this, odlist, R.layout.submit_splitlist_item) {
            @Override
            protected void convert(ViewHoder hoder, OrderDetailBean bean) {
                hoder.setText(R.id.sid, bean.getItemSid())
                        .setText(R.id.price, bean.getItemActualRecipt());
            }

        });

        // The total adds the already formatted receipts with Double.parseDouble. For example,
        // 120.5 and 80 give 200.5, which is formatted again for display; an empty list gives 0.0.
        for (int i = 0; i < odlist.size(); i++) {
            all += Double.parseDouble(odlist.get(i).getItemActualRecipt());
        }
        tv_totalprice.setText(SomeUtils.numberformat(String.valueOf(all)));

        tv_dialogleft.setOnClickListener(new OnClickListener() {  //--提交

            @Override
            public void onClick(View v) {
                submit(id);
                build.dismiss();
            }
        });
        tv_dialogright.setOnClickListener(new OnClickListener() {  //–--取消

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Fetches one order's detail and builds OrderBean, PromotionBean, AddressBean and the item
     * list from it. It then opens the screen chosen by the action code status. That parameter
     * shadows the filter field, so inside this method status is always the action code, never a
     * filter. The endpoint depends on actionlist, and a non-zero errcode does nothing visible.
     */
    public void LoadDetail(final String id, final List<String> actionlist, final int status) {
		/*单号id*/
        String url = "";
        final OrderBean order = new OrderBean();//Order数据model   id  addressID ordertype
        final PromotionBean promotion = new PromotionBean();
        final AddressBean address = new AddressBean();

        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        // The error panel's retry here resets to page one and reloads the list; it does not resend
        // the detail request.
        errMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initstate();
                loadData(LOAD);
            }
        });
        UrlRequestManager http = UrlRequestManager.Instance;
        // The endpoint is fj_confirm.json when any action is fj_confirm, and detail.json
        // otherwise, including for an empty list. For ["cancel","fj_confirm"], the loop first sets
        // detail.json, then finds fj_confirm, sets that URL and breaks.
        if (actionlist.size() == 0) {
            url = SomeUtils.getUrl(R.string.json_orders) + "detail.json";

        }
        for (String action : actionlist) {
            if (action.equals("fj_confirm")) {
                url = SomeUtils.getUrl(R.string.json_orders) + "fj_confirm.json";
                break;
            } else {
                url = SomeUtils.getUrl(R.string.json_orders) + "detail.json";
            }
        }
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject response) {
                tishiBar.setVisibility(View.GONE);
                try {
                    if (response.getString("errcode").equals("0")) {

                        // promotionRule is optional. When it is present, its promotion and rule
                        // objects and every field read from them are required. A missing one jumps
                        // to the outer catch, so no screen opens.
                        if (response.has("promotionRule")) {
                            JSONObject jo = response.getJSONObject("promotionRule").getJSONObject("promotion");
                            promotion.setId(jo.getString("id"));
                            promotion.setPicUrl(jo.getString("picUrl"));
                            promotion.setRestSeconds(jo.getString("restSeconds"));
                            promotion.setTitle(jo.getString("title"));
                            promotion.setTypename(jo.getString("typeName"));//促销类别

                            JSONObject jo1 = response.getJSONObject("promotionRule").getJSONObject("rule");
                            PromotionRuleBean prb = new PromotionRuleBean();
                            prb.setAmount(jo1.getString("amount"));
                            prb.setMinAmount(jo1.getString("minAmount"));
                            prb.setPercent(jo1.getString("percent"));
                            prb.setRuleId(jo1.getString("ruleId"));
                            prb.setTitle(jo1.getString("title"));
                            promotion.setPromotionrule(prb);
                        }

                        List<String> list = new ArrayList<String>();
                        // Order and address parsing has its own catch. A missing required field
                        // stops filling order and address there, but item parsing and navigation
                        // still run with whatever was already set.
                        try {
                            JSONObject jo = response.getJSONObject("orderDO").getJSONObject("order");
                            response.getJSONObject("orderDO");
                            JSONArray ja = jo.getJSONArray("actions");
                            for (int i = 0; i < ja.length(); i++) {
                                list.add(ja.getString(i));
                            }

                            // 订单Order信息

                            order.setActions(list);
                            // Optional order fields fall back to an empty string, and amounts are
                            // formatted by numberformat. orderReferId, splitId and swapId are set
                            // only when present.
                            order.setAddressId((jo.has("addressId")) ? jo.getString("addressId") : "");
                            order.setCreateDateStr(jo.getString("createDateStr"));
                            order.setId(jo.getString("id"));
                            order.setOrderIsDiscount(jo.getString("orderIsDiscount"));
                            order.setIsShop(jo.getString("isShop"));
                            order.setOrderActualReceipt(jo.has("orderActualReceipt") ? SomeUtils.numberformat(jo.getString("orderActualReceipt")) : "");
                            order.setOrderBend(jo.has("orderBend") ? SomeUtils.numberformat(jo.getString("orderBend")) : "");
                            order.setOrderDiscount(jo.has("orderDiscount") ? SomeUtils.numberformat(jo.getString("orderDiscount")) : "");
                            order.setOrderPreference(jo.has("orderPreference") ? SomeUtils.numberformat(jo.getString("orderPreference")) : "");
                            order.setOrderReceipt(jo.has("orderReceipt") ? SomeUtils.numberformat(jo.getString("orderReceipt")) : "");
                            order.setOrderSapType(jo.getString("orderSapType"));
                            order.setOrderStatus(jo.getString("orderStatus"));
                            order.setOrderType(jo.getString("orderType"));
                            order.setOrderTypeName(jo.getString("orderTypeName"));
                            order.setPayType((jo.has("payType")) ? jo.getString("payType") : "");
                            order.setPayTypeName((jo.has("payTypeName")) ? jo.getString("payTypeName") : "");
                            order.setSid(jo.getString("sid"));
                            order.setSplit(jo.getString("split"));
                            order.setStatusName(jo.getString("statusName"));
                            order.setUserId(jo.getString("userId"));
                            order.setUserSid(jo.getString("userSid"));
                            order.setOrderRemark(jo.has("orderRemark") ? jo.getString("orderRemark") : "");
                            if (jo.has("orderReferId")) order.setOrderReferId(jo.getString("orderReferId"));
                            if (jo.has("splitId"))  order.setSplitId(jo.getString("splitId"));
                            if (jo.has("swapId")) order.setSwapId(jo.getString("swapId"));


                            // 订单address信息
                            address.setName(jo.getString("linkman"));
                            address.setAddress(jo.getString("shipAddr"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Items are appended to orderDetaillist before the target screen opens.
                        // The list handed over therefore already holds this order's items with
                        // itemStatus 0.
                        readorderitemjson(response);
                        if (status == 1) {
                            // 改单
                            ModifyOrderActivity.actionStart(OrderActivity.this, order.getId(), order.getActions(), promotion);

                        } else if (status == 2) { //分单
                            SplitOrderActivity.actionStart(OrderActivity.this, address, order, orderDetaillist, true);

                        } else if (status == 3) {  //借用销售单
                            BorrowToBuyActivity.actionStart(OrderActivity.this, order, address, orderDetaillist);

                        } else if (status == 4) { //借用退货单

                            // Borrow return (4) and return (5) open the same screen with the same
                            // arguments.
                            ReturnOrderActivity.actionStart(OrderActivity.this, order, orderDetaillist);
                        } else if (status == 5) { //退货
                            ReturnOrderActivity.actionStart(OrderActivity.this, order, orderDetaillist);

                        } else if (status == 6) { //换货
                            // Every swap or swap_pt action in the reloaded list starts
                            // SwapOrderActivity once, passing "2" for swap and "20" for swap_pt.
                            // An order with neither action opens nothing.
                            for (String action : order.getActions()) {
                                if (action.equals("swap")) {
                                    SwapOrderActivity.actionStart(OrderActivity.this, order, orderDetaillist, "2");
                                } else if (action.equals("swap_pt")) {
                                    SwapOrderActivity.actionStart(OrderActivity.this, order, orderDetaillist, "20");
                                }
                            }

                        } else if (status == 7) { //关联商城订单
                            FromShopActivity.actionStart(OrderActivity.this, order, address, orderDetaillist);
                        } else if (status == 8) { //提交
                            // For submit, a reply with orderSignOpen true opens the signing
                            // dialog, and the chain then runs goTESign, preFjSubmit and
                            // doFjSubmit. Otherwise doFjSubmit runs at once with a null signId.
                            if (response.has("orderSignOpen") && response.getBoolean("orderSignOpen")) {
                                showTESginDialog(id, EnumTEsignAction.FJ_SUBMIT);
                            }else {
                                doFjSubmit(null, id);
                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        urlbean.addKeyValuePair("id", id);
        http.addRequest(urlbean);
        http.begin();
    }

    /**
     * 解析订单关联商品数据
     *
     * @param json
     */
    private void readorderitemjson(JSONObject json) {
        // Appends the items of orderDO.orderItems to orderDetaillist, keeping only those with
        // itemStatus "0"; three items with statuses 0, 1 and 0 add two. Each kept item starts with
        // modifyQuantity "0" and the initial swap state. It never clears the list, so callers
        // clear it first, and a JSONException keeps the items added before it.
        try {
            JSONArray ja = json.getJSONObject("orderDO").getJSONArray("orderItems");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // 关联商品model数据
                OrderDetailBean od = new OrderDetailBean();
                od.setId(jo.getString("id"));
                od.setIid((jo.has("iid")) ? jo.getString("iid") : "");
                od.setItemActualRecipt((jo.has("itemActualRecipt")) ? SomeUtils.numberformat(jo.getString("itemActualRecipt")) : "");
                od.setItemBen((jo.has("itemBen")) ? SomeUtils.numberformat(jo.getString("itemBen")) : "");
                // The item's discount is read from its orderDiscount key and formatted when
                // present.
                od.setItemDiscount((jo.has("orderDiscount")) ? SomeUtils.numberformat(jo.getString("orderDiscount")) : "");
                od.setItemId((jo.has("itemId")) ? jo.getString("itemId") : "");

                // itemName, itemQuantity, itemSid, itemStatus and orderId are required, and a
                // missing one ends the loop through the catch.
                od.setItemName(jo.getString("itemName"));
                od.setItemPreference((jo.has("itemPreference")) ? SomeUtils.numberformat(jo.getString("itemPreference")) : "");
                od.setItemPrice((jo.has("itemPrice")) ? SomeUtils.numberformat(jo.getString("itemPrice")) : "");
                od.setItemQuantity(jo.getString("itemQuantity"));
                od.setItemReceipt((jo.has("itemReceipt")) ? SomeUtils.numberformat(jo.getString("itemReceipt")) : "");
                od.setItemSid(jo.getString("itemSid"));
                od.setItemStatus(jo.getString("itemStatus"));
                od.setOrderId(jo.getString("orderId"));
                od.setItemPicUrl((jo.has("itemPicUrl")) ? jo.getString("itemPicUrl") : "");
                od.setDeliveryNum((jo.has("deliveryNum")) ? jo.getString("deliveryNum") : "");
                od.setModifyQuantity(String.valueOf(0));
                od.setSwapstate("初始");

                if (od.getItemStatus().equals("0")) {//ItemStatus   0-正常的数据
                    orderDetaillist.add(od);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * One list row, as readjson builds it and convert reads it. readjson sets every field for each
     * row and fills in defaults for the optional ones, so the adapter reads them without null
     * checks. actions decides which buttons appear, and isShop is compared with "0" and "1".
     */
    private class Mybean implements Bean {
        public double getOrderScore() {
            return orderScore;
        }

        public void setOrderScore(double orderScore) {
            this.orderScore = orderScore;
        }

        //                  订单类型
        private String orderType;
        private String orderSapId;
        private String shopOsid;
        //       订单金额

        private String orderPrice;
        //		订单商品数量
        private String orderItemCounts;
        private String orderTime;
        //		订单表单号
        private String id;

        public String getIsShop() {
            return isShop;
        }

        public void setIsShop(String isShop) {
            this.isShop = isShop;
        }

        private String isShop;
        private String sid;
        private String orderTypeName;
        /**
         * Up to two picture URLs, one for each of the row's two thumbnail slots.
         */
        private List<String> imgUrls;
        private String orderStatus;
        /**
         * Action strings of the order, in reply order. The adapter and the detail paths test them
         * with equals and contains.
         */
        private List<String> actions;

        //		支付方式PayTypeName
        private String orderPayTypeName;
        private double orderScore;

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public List<String> getActions() {
            return actions;
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }


        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getSid() {
            return sid;
        }

        public void setOrderTypeName(String orderTypeName) {
            this.orderTypeName = orderTypeName;
        }

        public String getOrderTypeName() {
            return orderTypeName;
        }

        public void setOrderSapId(String orderSapId) {
            this.orderSapId = orderSapId;
        }

        public String getOrderSapId() {
            return orderSapId;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderPrice(String orderPrice) {
            this.orderPrice = orderPrice;
        }

        public String getOrderPrice() {
            return orderPrice;
        }

        public void setOrderItemCounts(String orderItemCounts) {
            this.orderItemCounts = orderItemCounts;
        }

        public String getOrderItemCounts() {
            return orderItemCounts;
        }

        public void setOrderPayTypeName(String orderPayTypeName) {
            this.orderPayTypeName = orderPayTypeName;
        }

        public String getOrderPayTypeName() {
            return orderPayTypeName;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setImgUrls(List<String> imgUrls) {
            this.imgUrls = imgUrls;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        private String subDealerName;

        public String getSubDealerName() {
            return subDealerName;
        }

        public void setSubDealerName(String subDealerName) {
            this.subDealerName = subDealerName;
        }

        public String getShopOsid() {
            return shopOsid;
        }

        public void setShopOsid(String shopOsid) {
            this.shopOsid = shopOsid;
        }

    }

}
