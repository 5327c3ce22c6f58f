/*
 * Shows a paged, filterable list of the user's orders and runs per-order actions from each row.
 * Status tabs, a drop-down popup and two search screens set the status code and filter fields.
 * loadData then posts them to one of two list endpoints, chosen by mOrderType, and readjson
 * appends the parsed rows to beans, which the adapter draws with one button per server-listed
 * action. Row buttons either call an action endpoint and then reload from page 1, or fetch the
 * order detail in LoadDetail and open a follow-up screen. The static toRefresh flag, checked by
 * doLoadData from onResume, reloads the list after a login redirect or a seal submit.
 */
package com.example.hikvision.huhq.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.activitys.BorrowToBuyActivity;
import com.example.hikvision.activitys.FromShopActivity;
import com.example.hikvision.activitys.ModifyOrderActivity;
import com.example.hikvision.activitys.ReturnOrderActivity;
import com.example.hikvision.activitys.SelectOrderActivity;
import com.example.hikvision.activitys.SplitOrderActivity;
import com.example.hikvision.activitys.SwapOrderActivity;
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
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, pull-to-refresh and load-more listener. Every list load and action
 * request goes through the shared UrlRequestManager.Instance queue, and all results come back
 * through UrlRequestBean.Options callbacks.
 */
public class OrderForSecondActivity extends ActivityBase implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "OrderForSecondActivity";
    /**
     * Load modes for loadData. REFRESH restarts at page 1 and replaces beans only when the
     * response arrives. LOAD sends the current pageindex and appends to beans, so callers that
     * want a fresh list call initstate first.
     */
    private static int REFRESH = 0, LOAD = 1;
    /**
     * Set in loadData before a login redirect and in submitOrderTESgin when the signed submit
     * starts. doLoadData reads it on resume, clears it and reloads the list from page 1. Being
     * static, this one flag is shared by every instance of the screen.
     */
    public static boolean toRefresh = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyBaseAdapter<Mybean> adapter;
    private ListView orderList;
    private MyPopupWindow popupWindow;
    /**
     * The list request now in flight. loadData flags it cancelled before queuing a new one, and
     * every list callback clears it, so only the newest list response is meant to be acted on.
     */
    private UrlRequestBean nowRequesting;
    private TextView tvall, tvdqz, tvdtj, tvdsh, tvdfh, tvycd, tvyfh;
    /**
     * Next page to request, sent as p. initstate and a REFRESH set it to 1, and readjson advances
     * it to the server's pageIndex plus one after each page that is not the last.
     */
    private int pageindex;
    /**
     * Becomes true once the server reports that the page just read equals totalPage. onGetData
     * then turns off pull to load until initstate or a REFRESH clears it.
     */
    private boolean islast;
    /**
     * Search criteria from the filter screens, each sent as a request parameter. initstate blanks
     * all of them, while a REFRESH blanks all but subsid, which keeps its last value.
     */
    private String orderSid, ordersapid, orderdeliveryid, subsid, starttime, endtime, pType, keyword, linkman, addr, orderSapType;
    private List<Mybean> beans = new ArrayList<>();
    /**
     * Status code sent as orderStatus. The ALL code, -9, means the parameter is left out entirely,
     * so the server applies no status filter.
     */
    private int status = orderType.ALL.getCode();
    /**
     * Guards the first doLoadData call, which picks the opening tab. Later calls only reload when
     * toRefresh is set.
     */
    private boolean isfirst = true;
    /**
     * 0 selects the list_hik.json endpoint and 1 selects list_other.json. The value is also sent
     * as saleType to the cancel and received actions and passed to the detail screen. It keeps its
     * default 0 unless resolveType or the chooser dialog sets it.
     */
    private int mOrderType;
    /**
     * Raw launch value from the intent. -1 means the extra was absent, and doAlert then shows the
     * chooser dialog.
     */
    private int type;
    private static final String ARG_ORDERTYPE = "type";//判断订单类型


    /**
     * Pull-down refresh clears every filter except subsid and reloads page 1. The old rows stay on
     * screen until the response replaces them.
     */
    @Override
    public void onRefresh() {
        loadData(REFRESH);
    }

    /**
     * Order status codes with display names. getCode gives the value that is sent as orderStatus
     * and compared in selectCol. Codes are not contiguous: OVER_LIMIT is 20 and WAIT_PAY_SAP is
     * 200, so they cannot be used as array indexes.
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

        orderType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Items of the order last fetched by LoadDetail, holding only items with status 0, which are
     * handed to the follow-up screens. readorderitemjson only appends, so row handlers clear the
     * list before each fetch to avoid carrying over items of a previous order.
     */
    private List<OrderDetailBean> orderDetaillist = new ArrayList<>();

    /**
     * Without this extra the activity reads -1 and asks the user which order kind to show. 0 or 1
     * picks the endpoint directly.
     */
    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, OrderForSecondActivity.class);
        intent.putExtra(ARG_ORDERTYPE, type);
        context.startActivity(intent);
    }

    /**
     * init must run before doAlert. doLoadData clicks tabs bound in init, and loadData needs
     * swipeRefreshLayout and the adapter to exist.
     */
    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_second);
        resolveType();
        initTitle();
        init();
        doAlert();
    }

    /**
     * Copies 0 or 1 from the extra into mOrderType. Any other value, including the missing-extra
     * default -1, leaves mOrderType at 0; for -1, doAlert later lets the user choose.
     */
    private void resolveType() {
        type = getIntent().getIntExtra(ARG_ORDERTYPE, -1);
        if (type == 0) {
            mOrderType = 0;
        } else if (type == 1) {//其他
            mOrderType = 1;
        }
    }

    private void initTitle() {
        titleManager = new TitleManager(this, TitleManager.NavType.orderList, null, null);
        titleManager.setText("我的订单");
    }

    /**
     * With type -1 nothing loads until the user picks sample orders (mOrderType 0) or other orders
     * (mOrderType 1). isfirst stays true until that choice, so onResume does not load in the
     * meantime. Any other type loads at once.
     */
    private void doAlert() {
        if (type == -1) {//客户选择界面
            DialogDiy dd = new DialogDiy();
            dd.showNormalDialog(this, "请选择您要查看的订单!", "示例订单", "其他订单",
                    new DialogDiy.MyDialogOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderForSecondActivity.this.mOrderType = 0;
                            doLoadData();
                        }
                    },
                    new DialogDiy.MyDialogOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderForSecondActivity.this.mOrderType = 1;//其他
                            doLoadData();
                        }
                    });
        } else {//走到这里是登录进来的界面
            doLoadData();
        }
    }

    /**
     * On the first call, a btnName extra opens its matching tab through openbtn; otherwise the all
     * tab is clicked, which resets state and loads page 1. Later calls reload only when toRefresh
     * is set, and they clear the flag first, so one set of the flag gives exactly one reload.
     */
    public void doLoadData() {
        if (isfirst) {
            isfirst = false;
            String btnName = getIntent().getStringExtra("btnName");
            if (btnName != null) {
                openbtn(btnName);
            } else {
                tvall.performClick();
            }
        } else {
            if (toRefresh) {
                toRefresh = false;
                initstate();
                loadData(LOAD);
            }
        }
    }

    /**
     * Coming back from an action screen reloads the list only if toRefresh was set. Before the
     * first load has happened, nothing is done here, so the chooser dialog is not bypassed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isfirst) {
            doLoadData();
        }
    }

    /**
     * Maps a tab label from the launching screen to a tab action. The shipped label has no tab
     * click here, so it resets and loads with SEND_OUT directly. Any other unmatched label starts
     * no load at all.
     */
    private void openbtn(String btnName) {
        switch (btnName) {
            case "待签章":
                tvdqz.performClick();
                break;
            case "待提交":
                tvdtj.performClick();
                break;
            case "已撤单":
                tvycd.performClick();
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
     * Binds the tabs, the filter and back-to-top buttons and the swipe listeners, then builds the
     * row adapter over beans and the status popup. ycd and yfh get their click listener twice,
     * which only replaces it with the same one.
     */
    public void init() {
        TextView mYcd = (TextView) findViewById(R.id.ycd);
        TextView mYfh = (TextView) findViewById(R.id.yfh);
        mYcd.setOnClickListener(this);
        mYfh.setOnClickListener(this);
        orderList = (ListView) findViewById(R.id.order);
        orderList.setVerticalScrollBarEnabled(false);
        tvall = (TextView) findViewById(R.id.all);
        tvdqz = (TextView) findViewById(R.id.dqz);
        tvdtj = (TextView) findViewById(R.id.dtj);
        tvdsh = (TextView) findViewById(R.id.dsh);
        tvdfh = (TextView) findViewById(R.id.dfh);
        tvycd = (TextView) findViewById(R.id.ycd);
        tvyfh = (TextView) findViewById(R.id.yfh);
        findViewById(R.id.select_more).setOnClickListener(this);
        findViewById(R.id.top_right_ibtn1).setOnClickListener(this);
        findViewById(R.id.gotop).setOnClickListener(this);
        tvall.setOnClickListener(this);
        tvdqz.setOnClickListener(this);
        tvdtj.setOnClickListener(this);
        tvdsh.setOnClickListener(this);
        tvdfh.setOnClickListener(this);
        tvycd.setOnClickListener(this);
        tvyfh.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.promotion_refresh);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Status is preset for the shipped label before the popup is built, because the popup
        // receives the status value at construction.
        if (getIntent().hasExtra("btnName") && getIntent().getStringExtra("btnName").equals("已发货")) {
            status = OrderForSecondActivity.orderType.SEND_OUT.getCode();
        }
        // Row adapter over the shared beans list. convert fills one order row and shows only the
        // action buttons named in that order's actions list.
        adapter = new MyBaseAdapter<Mybean>(this, beans, R.layout.order_content) {
            // These hold the views of whichever row convert is binding at that moment. Each click
            // listener captures the final bean, so a button acts on its own row's order, not on
            // whatever these fields point to later.
            private ImageView iv_signature, iv_split, iv_modify, iv_cancle, iv_confirm, iv_submit, iv_borrowtobuy, iv_borrowtoreturn, iv_return, iv_confirm_return, iv_swap, iv_shop;


            @Override
            protected void convert(ViewHoder hoder, final Mybean bean) {
                String orderPayTypeName = bean.getOrderPayTypeName();
                // QDMF rows show the order price as a points total. Both branches set the
                // visibility, so the line never keeps the state of an earlier bind.
                if ("QDMF".equals(bean.getOrderType())) {//积分兑换订单
                    hoder.getView(R.id.exchange_coin_resume).setVisibility(View.VISIBLE);
                    hoder.setText(R.id.exchange_coin_resume, "海绵积分 : " + bean.getOrderPrice());
                } else {
                    hoder.getView(R.id.exchange_coin_resume).setVisibility(View.GONE);
                }
                hoder.getView(R.id.c1).setVisibility(View.GONE);
                hoder.getView(R.id.is_shop).setVisibility(View.GONE);
                // The pay type name is wrapped in parentheses only when non-empty: a name X shows
                // as (X), and null or empty shows nothing. Tapping the top board opens the detail
                // screen for this order's id with the current mOrderType.
                hoder.setText(R.id.dqz, bean.getOrderStatus())
                        .setText(R.id.xyed, orderPayTypeName == null || "".equals(orderPayTypeName) ? "" : "(" + orderPayTypeName + ")")
                        .setText(R.id.bh, bean.getSid())
                        .setText(R.id.leibie, bean.getOrderTypeName())
                        .setText(R.id.sap_bh, bean.getOrderSapId())
                        .setText(R.id.sap_sj, bean.getOrderTime())
                        .setText(R.id.suzi, bean.getOrderPrice())
                        .setText(R.id.item_count, bean.getOrderItemCounts())
                        .setClick(R.id.top_board, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                OrderDetailSecondActivity.actionStart(OrderForSecondActivity.this, bean.getId(), mOrderType);
                            }
                        });

                TextView tv = (TextView) hoder.getView(R.id.leibie);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                // readjson keeps at most two image URLs per order, matching the two image views.
                // With one URL the second image is hidden, and with none both are hidden.
                List<String> list = bean.getImgUrls();
                if (list.size() > 0) {
                    hoder.getView(R.id.img1).setVisibility(View.VISIBLE);
                    hoder.setImageLoader(R.id.img1, bean.getImgUrls().get(0), null);
                } else {
                    ((ImageView) hoder.getView(R.id.img1)).setVisibility(View.GONE);
                }
                if (list.size() > 1) {
                    hoder.getView(R.id.id_img2).setVisibility(View.VISIBLE);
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
                // All twelve action buttons are hidden first, and the loop below shows only those
                // the server listed. A row therefore never shows a button left over from another
                // order.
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

                //电子签章按钮被点击事件
                iv_signature.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goTESign(bean.getId(), EnumTEsignAction.ORDER_TESIGN);
                    }
                });


                //拆单
                iv_split.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is cleared because readorderitemjson appends. Code 2 makes
                        // LoadDetail open the split screen once the detail arrives; the other
                        // detail buttons below follow the same pattern with their own codes.
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 2);
                    }
                });
                //修改
                iv_modify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 1);
                    }
                });
                //取消
                iv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDiy dd = new DialogDiy();
                        // The left button only closes the dialog. Only the confirm button posts
                        // the cancel request.
                        dd.showNormalDialog(OrderForSecondActivity.this, "是否取消订单", "取消", "确定", new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancleorder(bean.getId());
                            }
                        });

                    }
                });
                //订单确认
                iv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderconfirm(bean.getId());
                    }
                });
                //提交：任一动作为fj_confirm时走签章提交
                iv_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any "fj_confirm" action loads the detail for attachment submit (8);
                        // otherwise the linked-orders confirmation shows. An order with no
                        // actions does nothing.
                        if (bean.getActions().size() > 0) {
                            if (bean.getActions().contains("fj_confirm")) {
                                LoadDetail(bean.getId(), bean.getActions(), 8);
                            } else
                                linkedorder(bean.getId());
                        }
                    }
                });
                //借用转购买
                iv_borrowtobuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 3);
                    }
                });
                //借用转退货
                iv_borrowtoreturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 4);
                    }
                });
                //退货
                iv_return.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 5);
                    }
                });
                //已退货
                iv_confirm_return.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Return confirmation posts at once, with no confirmation dialog and no
                        // detail fetch.
                        ConfirmReturn(bean.getId());
                    }
                });
                //换货
                iv_swap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 6);
                    }
                });
                //从商店采购
                iv_shop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderDetaillist.clear();
                        LoadDetail(bean.getId(), bean.getActions(), 7);
                    }
                });


                // Action strings map many-to-one onto buttons: edit, edit_item_num and
                // edit_item_swap all show modify; fj_confirm and split_confirm show submit; swap
                // and swap_pt show swap. Unknown strings show nothing, and a repeated string only
                // sets VISIBLE again.
                if (bean.getActions().size() != 0) {
                    for (int i = 0; i < bean.getActions().size(); i++) {
                        String str = bean.getActions().get(i);
                        if (str.equals("sign")) {
                            iv_signature.setVisibility(View.VISIBLE);
                        } else if (str.equals("split")) {
                            iv_split.setVisibility(View.VISIBLE);
                        } else if (str.equals("edit") ||
                                str.equals("edit_item_num") ||
                                str.equals("edit_item_swap")) {
                            iv_modify.setVisibility(View.VISIBLE);
                        } else if (str.equals("cancel")) {
                            iv_cancle.setVisibility(View.VISIBLE);
                        } else if (str.equals("received_confirm")) {
                            iv_confirm.setVisibility(View.VISIBLE);
                        } else if (str.equals("fj_confirm") || str.equals("split_confirm")) {
                            iv_submit.setVisibility(View.VISIBLE);
                        } else if (str.equals("return")) {
                            iv_return.setVisibility(View.VISIBLE);
                        } else if (str.equals("swap") || str.equals("swap_pt")) {
                            iv_swap.setVisibility(View.VISIBLE);
                        } else if (str.equals("jy_buy")) {
                            iv_borrowtobuy.setVisibility(View.VISIBLE);
                        } else if (str.equals("jy_return")) {
                            iv_borrowtoreturn.setVisibility(View.VISIBLE);
                        } else if (str.equals("returned_confirm")) {
                            iv_confirm_return.setVisibility(View.VISIBLE);
                        } else if (str.equals("split_shop")) {
                            iv_shop.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        };
        orderList.setAdapter(adapter);
        orderList.setItemsCanFocus(false);
        //弹出点击popuwindow出现的事件
        popupWindow = new MyPopupWindow(this, new View.OnClickListener() {
            // Each status entry closes the popup, sets status, resets filters and paging, marks
            // itself selected and loads page 1. The select entry instead opens the advanced search
            // with request code 1, and its result is handled in onActivityResult.
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.all:
                        // Status is set before initstate here, while onClick sets it after. Either
                        // order works because initstate never touches status.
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
                    case R.id.a5:
                        status = orderType.WAIT_SEND.getCode();
                        initstate();
                        popupWindow.select(R.id.a5);
                        loadData(LOAD);
                        break;
                    case R.id.a6:
                        status = orderType.USER_CANCEL.getCode();
                        initstate();
                        popupWindow.select(R.id.a6);
                        loadData(LOAD);
                        break;
                    case R.id.a8:
                        status = orderType.SEND_OUT.getCode();
                        initstate();
                        popupWindow.select(R.id.a8);
                        loadData(LOAD);
                        break;
                    case R.id.a7:
                        status = orderType.SEND_OUT_PART.getCode();
                        initstate();
                        popupWindow.select(R.id.a7);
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
                    case R.id.select://订单高级筛选
                        Intent intent = new Intent(OrderForSecondActivity.this, SelectOrderActivity.class);
                        startActivityForResult(intent, 1);
                        break;

                    default:
                        break;
                }
            }
        }, status);
    }

    /**
     * Any result that carries data, from either search screen and whatever the request or result
     * code, replaces the filters. initstate blanks them and the extras then overwrite them. A
     * non-null orderStatus must be a decimal integer, since Integer.parseInt throws otherwise. It
     * becomes the new status, and its tab is coloured when selectCol has a tab for it.
     */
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
            selectCol(status);
            loadData(LOAD);
        }
    }

    /**
     * Resets to a fresh first page. It empties beans, sets page 1, re-enables swipe and pull to
     * load, blanks every filter including subsid, and empties orderDetaillist. It neither touches
     * status nor notifies the adapter; the loadData that follows notifies once its response
     * arrives.
     */
    public void initstate() {
        beans.clear();
        islast = false;
        pageindex = 1;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setPull2load(true);
        orderSid = "";
        ordersapid = "";
        orderdeliveryid = "";
        subsid = "";
        starttime = "";
        endtime = "";
        pType = "";
        keyword = "";
        linkman = "";
        addr = "";
        orderSapType = "";
        orderDetaillist.clear();
    }


    /**
     * The parameter type shadows the type field, so inside the callbacks type means the load mode,
     * REFRESH or LOAD. An older list request still in flight is flagged cancelled before the new
     * one is queued.
     */
    private void loadData(final int type) {
        if (nowRequesting != null) {
            nowRequesting.isCanel = true;
        }
        // REFRESH restarts paging and clears filters here but leaves beans and subsid untouched.
        // Beans are replaced only in onGetData, so the old rows stay visible while the request
        // runs.
        if (type == REFRESH) {
            orderSid = "";
            ordersapid = "";
            orderdeliveryid = "";
            starttime = "";
            endtime = "";
            pType = "";
            keyword = "";
            linkman = "";
            addr = "";
            orderSapType = "";
            islast = false;
            pageindex = 1;
            swipeRefreshLayout.setEnabled(true);
        }


        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        final LinearLayout noDateLayout = (LinearLayout) findViewById(R.id.no_date);
        TextView noDataText = (TextView) findViewById(R.id.text);
        noDataText.setText("对不起，没有相关订单信息");
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = "";
        // mOrderType chooses the endpoint, and both endpoints share the json_order1 base URL.
        if (mOrderType == 0) {
            url = SomeUtils.getUrl(R.string.json_order1) + "list_hik.json";
        } else if (mOrderType == 1) {
            url = SomeUtils.getUrl(R.string.json_order1) + "list_other.json";
        }
        // Retry after an error appends with LOAD at the current pageindex. That index still points
        // at the page that failed, because readjson only advances it on success.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(OrderForSecondActivity.LOAD);
            }
        });
        // Before a login redirect, toRefresh is set so the list reloads from page 1 when the
        // screen resumes. The spinner and both swipe indicators are stopped so nothing stays
        // spinning.
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                toRefresh = true;
                nowRequesting = null;
                tishiBar.setVisibility(View.GONE);
                swipeRefreshLayout.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void beforeRequest() {
                errMsg.setVisibility(View.GONE);
                tishiBar.setVisibility(View.VISIBLE);
                noDateLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // On a network error the current rows stay, and the error layout offers the retry
                // bound above.
                nowRequesting = null;
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }

            // Each outcome stops both swipe indicators. A JSON error, such as missing pageData or
            // totalRecord, shows the error layout while the rows already in beans remain.
            @Override
            public void onGetData(JSONObject s) {
                nowRequesting = null;
                tishiBar.setVisibility(View.GONE);
                try {
                    JSONObject pageDateJson = s.getJSONObject("pageData");
                    int totalRecord = pageDateJson.getInt("totalRecord");
                    // With totalRecord 0 the empty-state layout is shown, and a REFRESH also
                    // clears beans.
                    if (totalRecord > 0) {
                        // With REFRESH the old rows are dropped only now, just before readjson
                        // adds the new page, so the list does not go blank while the request is
                        // running.
                        if (type == REFRESH) {
                            swipeRefreshLayout.setPull2load(true);
                            beans.clear();
                        } else if (type == LOAD) {
                        }
                        readjson(s);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                        // readjson sets islast when the returned page is the last one. Pull to
                        // load then stays off until initstate or a REFRESH turns it back on.
                        if (islast)
                            swipeRefreshLayout.setPull2load(false);
                    } else {
                        // With totalRecord 0, a LOAD keeps whatever rows are already in beans.
                        // After initstate that list is empty anyway, so only the empty-state
                        // layout shows.
                        if (type == REFRESH)
                            beans.clear();
                        noDateLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setLoading(false);
                    swipeRefreshLayout.setRefreshing(false);
                    errMsg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Every criterion from the search screen is sent; subSid only when it is non-empty.
        urlbean.addKeyValuePair("p", String.valueOf(pageindex));
        // Blank filters are still sent as empty strings. The page number comes from pageindex: for
        // example, it is 3 after readjson saw pageIndex 2 of 5.
        urlbean.addKeyValuePair("orderSid", orderSid);
        urlbean.addKeyValuePair("beginDate", starttime);
        urlbean.addKeyValuePair("endDate", endtime);
        urlbean.addKeyValuePair("keyword", keyword);
        urlbean.addKeyValuePair("linkman", linkman);
        urlbean.addKeyValuePair("orderSapId", ordersapid);
        urlbean.addKeyValuePair("deliveryId", orderdeliveryid);
        if (subsid != null && !"".equals(subsid))
            urlbean.addKeyValuePair("subSid", subsid);
        urlbean.addKeyValuePair("pType", pType);
        urlbean.addKeyValuePair("addr", addr);
        urlbean.addKeyValuePair("orderSapType", orderSapType);
        if (status != orderType.ALL.getCode())
            urlbean.addKeyValuePair("orderStatus", String.valueOf(status));
        // The request is queued, recorded as the current one, and then begin sends it, so the next
        // loadData can flag it cancelled.
        requestManager.addRequest(urlbean);
        nowRequesting = urlbean;
        requestManager.begin();
    }

    /**
     * Pull up to load more reveals the back-to-top button and requests pageindex, which readjson
     * has already advanced past the last page read.
     */
    @Override
    public void onLoad() {
        findViewById(R.id.gotop).setVisibility(View.VISIBLE);
        loadData(LOAD);
    }

    /**
     * Tab clicks reset filters and paging, set status and load page 1. Only all, dsh, dfh, ycd and
     * yfh recolour the tabs, because selectCol has no colour for dqz or dtj.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                initstate();
                status = orderType.ALL.getCode();
                selectCol(status);
                loadData(LOAD);
                break;
            case R.id.dqz:
                initstate();
                status = orderType.WAIT_SIGN.getCode();
                loadData(LOAD);
                break;
            case R.id.dtj:
                initstate();
                status = orderType.WAIT_SUBMIT.getCode();
                loadData(LOAD);
                break;
            case R.id.select_more:
                // The shadow overlay appears 200 ms after the popup opens. The Handler is created
                // on the main thread, so the Runnable runs there and may touch views.
                popupWindow.showAsDropDown(findViewById(R.id.aaaa), 0, 0);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                    }
                }, 200);
                break;
            //待审核订单
            case R.id.dsh:
                initstate();
                status = orderType.WAIT_APPROVE.getCode();
                selectCol(status);
                loadData(LOAD);
                break;
            case R.id.dfh:
                initstate();
                status = orderType.WAIT_SEND.getCode();
                selectCol(status);
                loadData(LOAD);
                break;
            case R.id.ycd:
                initstate();
                status = orderType.USER_CANCEL.getCode();
                selectCol(status);
                loadData(LOAD);
                break;
            case R.id.yfh:
                initstate();
                status = orderType.SEND_OUT.getCode();
                selectCol(status);
                loadData(LOAD);
                break;
            case R.id.gotop:
                try {
                    // Jumps the list back to its first row. A NullPointerException is logged
                    // instead of being thrown.
                    orderList.setSelection(0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    LogContent.printErrLog(e, this);
                }
                break;
            // Opens the second search screen with request code 1. Its result goes through
            // onActivityResult exactly like the popup's search.
            case R.id.top_right_ibtn1:
                Intent intent = new Intent(this, SelectOrderSecondActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }


    /**
     * 跳转到电子签章页
     *
     * @param orderId 订单Id
     */
    private void goTESign(final String orderId, final EnumTEsignAction action) {
        // Runs the seal login and sign flow only when notNeedReLogin allows it. The sign_right and
        // keyword values are fixed and passed as they are, along with an empty account and
        // position flag and the stored companyName. When errCode is 0, the returned code and
        // sealId go to submitOrderTESgin for ORDER_TESIGN or to preFjSubmit for FJ_SUBMIT. A parse
        // failure or onError shows a generic failure toast, and a cancel does nothing.
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        if (requestManager.notNeedReLogin(dialogDiy2, this))//判断是否需要重新登录
        {
            String account = "";
            String sign_right = "3,1,4";
            String keyword = "1";
            String positionflag = "";
            String companyName = DButil.getValue(this, "companyName");
            MyApplication.mTESeal.loginAndSign(account, sign_right, keyword, positionflag, companyName, this, new TSealNetworkListener() {
                @Override
                public void onComplete(JSONObject json) {
                    LogContent.printLog("onComplete   " + json.toString());
                    try {
                        // code and sealId are read only when errCode is zero, so a non-zero
                        // errCode shows the server's msg.
                        int errCode = json.getInt("errCode");
                        String msg = json.getString("msg");
                        if (errCode == 0) {
                            String code = json.getString("code");
                            String sealId = json.getString("sealId");
                            Log.d(TAG, "-----------code--------:" + code);
                            Log.d(TAG, "-----------sealId--------:" + sealId);
                            // Any action value other than these two is ignored after a successful
                            // sign.
                            switch (action) {
                                case ORDER_TESIGN:
                                    //订单电子签章方法
                                    submitOrderTESgin(code, sealId, orderId);
                                    break;
                                case FJ_SUBMIT:
                                    preFjSubmit(code, sealId, orderId);
                                    break;
                            }
                        } else {
                            Toast.makeText(OrderForSecondActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(OrderForSecondActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(JSONObject json) {
                    Toast.makeText(OrderForSecondActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(JSONObject jsonObject) {

                }
            });
        }
    }

    /**
     * 展示签章dialog
     *
     * @param orderId
     */
    private void showTESginDialog(final String orderId, final EnumTEsignAction action) {
        // Asks before signing. The left button only closes the dialog, and the right one runs
        // goTESign with the given action.
        DialogDiy.showTESginDialog(this, new DialogDiy.MyDialogOnClickListener() {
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
     * 订单签章处理方法
     *
     * @param code
     * @param sealId
     */
    private void submitOrderTESgin(String code, String sealId, final String orderId) {

        // Posts the seal code, sealId and orderId to sign_order.json behind a progress dialog that
        // cannot be cancelled until a callback dismisses it. errcode is read as a string and
        // compared with 0; other values toast the server errmsg, and a JSON error toasts a generic
        // failure.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在提交，请稍后……");
        dialog.setCancelable(false);
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order.json";
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                // toRefresh is set as soon as the request starts. The direct onResume call on
                // success, or the next real resume, therefore reloads the list from page 1.
                toRefresh = true;
            }

            @Override
            public void beforeGOlogin() {
                dialog.dismiss();
            }

            @Override
            public void onError() {
                dialog.dismiss();
                Toast.makeText(OrderForSecondActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetData(JSONObject json) {
                dialog.dismiss();
                try {
                    String errcode = json.getString("errcode");
                    if (errcode.equals("0")) {//成功
                        Toast.makeText(OrderForSecondActivity.this, "签章成功", Toast.LENGTH_SHORT).show();
                        // Calling onResume here runs doLoadData at once. Because toRefresh is
                        // already true, this resets state and reloads the list with the signed
                        // order's new status.
                        OrderForSecondActivity.this.onResume();
                    } else {
                        String errmsg = json.getString("errmsg");
                        Toast.makeText(OrderForSecondActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderForSecondActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        requestManager.addRequest(urlBean);
        urlBean.addKeyValuePair("orderId", orderId);
        urlBean.addKeyValuePair("code", code);
        urlBean.addKeyValuePair("sealId", sealId);
        requestManager.begin();
    }


    /**
     * Resets five tabs to black and colours at most one of them red, chosen by the status code.
     * Codes without a tab, for example WAIT_SIGN or RECEIVED, leave all five black.
     */
    private void selectCol(int id) {
        tvall.setTextColor(Color.BLACK);
        tvycd.setTextColor(Color.BLACK);
        tvyfh.setTextColor(Color.BLACK);
        tvdsh.setTextColor(Color.BLACK);
        tvdfh.setTextColor(Color.BLACK);

        if (id == OrderForSecondActivity.orderType.ALL.getCode()) {
            tvall.setTextColor(Color.RED);
        } else if (id == OrderForSecondActivity.orderType.USER_CANCEL.getCode()) {
            tvycd.setTextColor(Color.RED);
        } else if (id == OrderForSecondActivity.orderType.SEND_OUT.getCode()) {
            tvyfh.setTextColor(Color.RED);
        } else if (id == OrderForSecondActivity.orderType.WAIT_APPROVE.getCode()) {
            tvdsh.setTextColor(Color.RED);
        } else if (id == OrderForSecondActivity.orderType.WAIT_SEND.getCode()) {
            tvdfh.setTextColor(Color.RED);
        }
    }


    /**
     * Appends one Mybean per entry of pageData.data to beans and updates paging. If pageIndex
     * equals totalPage the page is the last, so 5 of 5 sets islast; otherwise pageindex becomes
     * pageIndex plus one, so page 2 of 5 gives 3. A non-zero errcode adds nothing. Any exception
     * stops parsing at that entry and keeps the beans added before it.
     */
    private void readjson(JSONObject JOA) {
        try {
            int errcode = JOA.getInt("errcode");
            if (errcode == 0) {
                JSONObject JOpD = JOA.getJSONObject("pageData");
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
                        //图片地址
                        String httpUrl = SomeUtils.getUrl(R.string.json_img_url);
                        List<String> imgUrls = new ArrayList<>();
                        for (int j = 0; j < length; j++) {
                            // Only the first two items give image URLs, matching the two image
                            // views per row. An item without itemPicUrl yields the base image URL
                            // alone.
                            if (j >= 2) {
                                break;
                            }
                            String url =
                                    httpUrl + (jarr.getJSONObject(j).has("itemPicUrl") ? jarr.getJSONObject(j).getString("itemPicUrl") : "");
                            imgUrls.add(url);
                        }
                        bean.setImgUrls(imgUrls);
                        // The count is shown with a trailing tab and arrow: totalNum 3 gives 共3件
                        // followed by a tab and ＞.
                        bean.setOrderItemCounts("共" + JOpDd.getString("totalNum") + "件" + "\t＞");
                        JSONObject JOpDdo = JOpDd.getJSONObject("order");
                        JSONArray ja = JOpDdo.getJSONArray("actions");
                        if (JOpDdo.has("createDateStr"))
                            bean.setOrderTime(JOpDdo.getString("createDateStr"));
                        bean.setId(JOpDdo.getString("id"));
                        // Optional fields fall back to empty strings, and orderScore falls back to
                        // 0, so a missing key does not stop parsing. The id, sid and orderType of
                        // order, and statusName, orderTypeName and totalNum of the entry, are
                        // required and throw if absent, ending the page at that entry.
                        bean.setOrderPrice(JOpDdo.has("orderActualReceipt") ?
                                SomeUtils.numberformat(JOpDdo.getString("orderActualReceipt"))
                                : "");
                        bean.setSid(JOpDdo.getString("sid"));
                        bean.setOrderStatus(JOpDd.getString("statusName"));
                        bean.setOrderScore(JOpDdo.has("orderScore") ? JOpDdo.getDouble("orderScore") : 0);
                        bean.setOrderType(JOpDdo.getString("orderType"));
                        bean.setOrderTypeName(JOpDd.getString("orderTypeName"));
                        bean.setOrderPayTypeName(JOpDdo.has("payTypeName") ? JOpDdo.getString("payTypeName") : "");
                        bean.setOrderSapId(JOpDdo.has("orderSapId")?JOpDdo.getString("orderSapId"):"");
                        bean.setShopOsid(JOpDdo.has("shopOsid")?JOpDdo.getString("shopOsid"):"");
                        bean.setSubDealerName(JOpDdo.has("subDealerName")?JOpDdo.getString("subDealerName"):"");
                        List<String> list = new LinkedList<>();
                        for (int x = 0; x < ja.length(); x++) {
                            // Each action is cast to String. A non-string element throws, and the
                            // outer catch then ends parsing at this entry before it is added.
                            list.add((String) ja.get(x));
                        }
                        bean.setActions(list);
                        beans.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Display model for one list row, built by readjson and read by the adapter's convert. Prices
     * and the item count are stored already formatted as text, and actions drives which buttons
     * appear.
     */
    private class Mybean implements Bean {
        private String id;
        private String isShop;
        private String sid;
        private String orderType;
        private String orderTypeName;
        private String orderSapId;
        private String orderTime;
        private String orderPrice;
        private String orderItemCounts;
        private String orderPayTypeName;
        private String orderStatus;
        private List<String> imgUrls;
        private List<String> actions;
        private double orderScore;
        private String subDealerName;
        private String shopOsid;

        public double getOrderScore() {
            return orderScore;
        }

        public void setOrderScore(double orderScore) {
            this.orderScore = orderScore;
        }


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

        public void setIsShop(String isShop) {
            this.isShop = isShop;
        }

        public String getIsShop() {
            return isShop;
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

    /**
     * Turns the all, dqz, dtj, dsh and dfh tabs and the select_more button on or off together. The
     * action requests turn them off in beforeRequest and back on in every other callback, so no
     * new list load starts from those controls while an action runs.
     */
    public void canclick(boolean iscan) {
        findViewById(R.id.all).setEnabled(iscan);
        findViewById(R.id.dqz).setEnabled(iscan);
        findViewById(R.id.dtj).setEnabled(iscan);
        findViewById(R.id.dsh).setEnabled(iscan);
        findViewById(R.id.dfh).setEnabled(iscan);
        findViewById(R.id.select_more).setEnabled(iscan);
    }

    /**
     * Posts the cancel action for one order, with saleType set to mOrderType. On errcode 0 a
     * dialog reports success, and its button resets state and reloads page 1. Any other errcode,
     * or a JSON error, shows nothing further.
     */
    private void cancleorder(String id) {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        // Every action method rebinds the retry on the shared error layout, so a later tap uses
        // the binding from the most recent call. This retry appends with LOAD at the current
        // pageindex.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(OrderForSecondActivity.LOAD);
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions1) + "cancel.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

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
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    String errcode = s.getString("errcode");
                    if (errcode.equals("0")) {
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(OrderForSecondActivity.this, "取消成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(OrderForSecondActivity.LOAD);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        urlbean.addKeyValuePair("orderId", id);
        // mOrderType tells the server which order kind the id belongs to, matching the endpoint
        // the list was loaded from.
        urlbean.addKeyValuePair("saleType", String.valueOf(mOrderType));//订单类型 mOrderType
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    /**
     * Same flow as cancleorder, but against received.json. It confirms receipt, sends saleType,
     * and on success offers a reload from page 1.
     */
    private void orderconfirm(String id) {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(OrderForSecondActivity.LOAD);
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions1) + "received.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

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
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    String errcode = s.getString("errcode");
                    if (errcode.equals("0")) {
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(OrderForSecondActivity.this, "收货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(OrderForSecondActivity.LOAD);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        urlbean.addKeyValuePair("orderId", id);
        urlbean.addKeyValuePair("saleType", String.valueOf(mOrderType));
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    /**
     * Confirms a returned order through returned.json on the json_actions base. Unlike cancel and
     * received, no saleType is sent.
     */
    private void ConfirmReturn(String id) {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(OrderForSecondActivity.LOAD);
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "returned.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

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
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    String errcode = s.getString("errcode");
                    if (errcode.equals("0")) {
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(OrderForSecondActivity.this, "确认退货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(OrderForSecondActivity.LOAD);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        urlbean.addKeyValuePair("orderId", id);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    /**
     * Posts split_confirm.json for the order once the linked-orders dialog is accepted. Its retry
     * resets state before loading, so the list restarts at page 1 instead of appending.
     */
    private void submit(String id) {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initstate();
                loadData(OrderForSecondActivity.LOAD);
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "split_confirm.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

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
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    String errcode = s.getString("errcode");
                    if (errcode.equals("0")) {
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(OrderForSecondActivity.this, "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                initstate();
                                loadData(OrderForSecondActivity.LOAD);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        urlbean.addKeyValuePair("orderId", id);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }


    /**
     * 预备提交方法
     * @param code
     * @param sealId
     * @param orderId
     */
    private void preFjSubmit(final String code, final String sealId, final String orderId) {
        // First step of the signed attachment submit. It sends the seal code, sealId and orderId
        // to sign_order_pre_fj_accept.json, and on errcode 0 passes the returned signId to
        // doFjSubmit, which finishes the submit.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(OrderForSecondActivity.LOAD);
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order_pre_fj_accept.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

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
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                DialogDiy dd = new DialogDiy();
                try {
                    String errcode = s.getString("errcode");
                    if (errcode.equals("0")) {
                        String signId = s.getString("signId");
                        //将signId设值于后台
                        doFjSubmit(signId, orderId);
                    } else {
                        // On failure the server errmsg is shown. Its button calls onResume, which
                        // reloads through doLoadData only while toRefresh is true.
                        dd.showNormalDialog(OrderForSecondActivity.this, s.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //提交失败更新页面
                                OrderForSecondActivity.this.onResume();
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
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    /**
     * Final step of the attachment submit, posting signId and orderId to fj_confirm.json. signId
     * is null when LoadDetail skipped signing because orderSignOpen was off. Success and failure
     * both show a dialog, and its button resets state and reloads page 1, so the row shows its new
     * actions.
     */
    private void doFjSubmit(String signId, String orderId) {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(OrderForSecondActivity.LOAD);
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "fj_confirm.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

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
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    DialogDiy dd = new DialogDiy();
                    String errcode = s.getString("errcode");
                    if (errcode.equals("0")) {
                        dd.showNormalDialog(OrderForSecondActivity.this, "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //初始化数据
                                initstate();
                                //重新加载数据
                                loadData(OrderForSecondActivity.LOAD);
                            }
                        });
                    } else {
                        dd.showNormalDialog(OrderForSecondActivity.this, s.getString("errmsg"), null, null, null,
                                new DialogDiy.MyDialogOnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //提交失败初始化数据
                                        initstate();
                                        //提交失败重新加载数据
                                        loadData(OrderForSecondActivity.LOAD);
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
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    /**
     * Fetches the orders linked to this one and shows them in the submit dialog. A JSON error
     * stops parsing, but the dialog still opens with the orders parsed so far, which may be none.
     */
    private void linkedorder(final String id) {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(OrderForSecondActivity.LOAD);
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_orders) + "linked_orders.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
            }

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
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                List<OrderDetailBean> odlist = new ArrayList<>();
                try {
                    JSONArray ja = s.getJSONArray("orders");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        OrderDetailBean od = new OrderDetailBean();
                        od.setId(jo.getString("id"));
                        // The actual receipt is stored after formatting with
                        // SomeUtils.numberformat. ShowDialog later parses it back with
                        // Double.parseDouble to compute the total.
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
                ShowDialog(odlist, id);

            }
        });
        urlbean.addKeyValuePair("id", id);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }


    /**
     * Lists each linked order's sid and actual receipt with their total; for example, 100.50 and
     * 20 sum to 120.5 before formatting. The back key and taps outside do not close it. The left
     * button submits the split confirmation for id, and the right one only closes. An empty list
     * gives a total of 0.
     */
    private void ShowDialog(List<OrderDetailBean> odlist, final String id) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        final AlertDialog build = adb.create();
        build.show();
        Double all = 0.00d;
        build.setCancelable(false);//设置点击空白处和返回键时dialog不消失
        Window window = build.getWindow();
        window.setContentView(R.layout.dialog_submit);
        TextView tv_totalprice = (TextView) window.findViewById(R.id.totalprice);
        TextView tv_dialogleft = (TextView) window.findViewById(R.id.dialog_left);
        TextView tv_dialogright = (TextView) window.findViewById(R.id.dialog_right);
        ListView list = (ListView) window.findViewById(R.id.list);
        list.setAdapter(new MyBaseAdapter<OrderDetailBean>(this, odlist, R.layout.submit_splitlist_item) {
            @Override
            protected void convert(ViewHoder hoder, OrderDetailBean bean) {
                hoder.setText(R.id.sid, (bean.getItemSid()))
                        .setText(R.id.price, bean.getItemActualRecipt());
            }
        });
        for (int i = 0; i < odlist.size(); i++) {
            // Each receipt must parse as a double for the sum, so the formatted text from
            // linkedorder has to stay in a form Double.parseDouble accepts.
            all += Double.parseDouble(odlist.get(i).getItemActualRecipt());
        }
        tv_totalprice.setText(SomeUtils.numberformat(String.valueOf(all)));
        tv_dialogleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(id);
                build.dismiss();
            }
        });
        tv_dialogright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

    }

    //修改、拆分、借用转购买、借用转退货、退货、换货、从商店采购、附件提交   (从detail界面拿数据)
    //传入 id、actionlist 和要打开的动作 status：1修改 2拆分 3借用转购买 4借用转退货 5退货 6换货 7从商店采购 8提交
    public void LoadDetail(final String id, final List<String> actionlist, final int status) {
        // Fetches the order detail, then opens the screen for the status code. It fills promotion,
        // order and address, and appends items with status 0 to orderDetaillist. Nothing opens
        // unless errcode is 0.
        String url = "";
        final OrderBean order = new OrderBean();
        final PromotionBean promotion = new PromotionBean();
        final AddressBean address = new AddressBean();
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        // This retry resets state before loading, unlike the action methods that append with LOAD.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initstate();
                loadData(OrderForSecondActivity.LOAD);
            }
        });

        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        // Both the empty check and the loop give detail.json unless fj_confirm appears. The break
        // keeps fj_confirm.json once it is found, whatever actions follow.
        if (actionlist.size() == 0) {
            url = SomeUtils.getUrl(R.string.json_orders) + "detail.json";
        }
        for (String s : actionlist) {
            if (s.equals("fj_confirm")) {
                url = SomeUtils.getUrl(R.string.json_orders) + "fj_confirm.json";
                break;
            } else {
                url = SomeUtils.getUrl(R.string.json_orders) + "detail.json";
            }
        }

        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }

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
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                try {
                    String errcode = s.getString("errcode");
                    if (errcode.equals("0")) {


                        // Promotion is filled only when promotionRule is present. Otherwise an
                        // empty PromotionBean goes to the modify screen.
                        if (s.has("promotionRule")) {
                            JSONObject jo = s.getJSONObject("promotionRule");
                            JSONObject pro = jo.getJSONObject("promotion");
                            promotion.setId(pro.getString("id"));
                            promotion.setPicUrl(pro.getString("picUrl"));
                            promotion.setRestSeconds(pro.getString("restSeconds"));
                            promotion.setTitle(pro.getString("title"));
                            promotion.setTypename(pro.getString("typeName"));
                            JSONObject pr = jo.getJSONObject("rule");
                            PromotionRuleBean prb = new PromotionRuleBean();
                            prb.setAmount(pr.getString("amount"));
                            prb.setMinAmount(pr.getString("minAmount"));
                            prb.setPercent(pr.getString("percent"));
                            prb.setRuleId(pr.getString("ruleId"));
                            prb.setTitle(pr.getString("title"));
                            promotion.setPromotionrule(prb);
                        }
                        List<String> list = new ArrayList<String>();
                        // Order fields are parsed in their own try block. A missing required key
                        // leaves the remaining fields of order and address unset, yet the items
                        // are still read and the next screen still opens.
                        try {
                            JSONObject jo = s.getJSONObject("orderDO");
                            JSONObject po = jo.getJSONObject("order");
                            JSONArray ja = po.getJSONArray("actions");
                            for (int i = 0; i < ja.length(); i++) {
                                list.add(ja.getString(i));
                            }
                            order.setActions(list);
                            order.setAddressId(po.has("addressId") ? po.getString("addressId") : "");
                            order.setCreateDateStr(po.getString("createDateStr"));
                            order.setId(po.getString("id"));
                            order.setOrderIsDiscount(po.getString("orderIsDiscount"));
                            order.setIsShop(po.getString("isShop"));
                            order.setOrderActualReceipt(po.has("orderActualReceipt") ?
                                    SomeUtils.numberformat(po.getString("orderActualReceipt"))
                                    : "");
                            order.setOrderBend(po.has("orderBend") ? SomeUtils.numberformat(po.getString("orderBend")) : "");
                            order.setOrderDiscount(po.has("orderDiscount") ? SomeUtils.numberformat(po.getString("orderDiscount")) : "");
                            order.setOrderPreference(po.has("orderPreference") ? SomeUtils.numberformat(po.getString("orderPreference")) : "");
                            order.setOrderReceipt(po.has("orderReceipt") ? SomeUtils.numberformat(po.getString("orderReceipt")) : "");
                            order.setOrderSapType(po.getString("orderSapType"));
                            order.setOrderStatus(po.getString("orderStatus"));
                            order.setOrderType(po.getString("orderType"));
                            order.setOrderTypeName(po.getString("orderTypeName"));
                            order.setPayType(po.has("payType") ? po.getString("payType") : "");
                            order.setPayTypeName(po.has("payTypeName") ? po.getString("payTypeName") : "");
                            order.setSid(po.getString("sid"));
                            order.setSplit(po.getString("split"));
                            order.setStatusName(po.getString("statusName"));
                            order.setUserId(po.getString("userId"));
                            order.setUserSid(po.getString("userSid"));
                            order.setOrderRemark(po.has("orderRemark") ? po.getString("orderRemark") : "");
                            if (po.has("orderReferId"))
                                order.setOrderReferId(po.getString("orderReferId"));
                            if (po.has("splitId"))
                                order.setSplitId(po.getString("splitId"));
                            if (po.has("swapId"))
                                order.setSwapId(po.getString("swapId"));
                            address.setName(po.getString("linkman"));
                            address.setAddress(po.getString("shipAddr"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Items are appended after the order is parsed, so the list the next
                        // screen receives holds this order's status 0 items only because the
                        // caller cleared it first.
                        readorderitemjson(s);
                        // Codes 4 and 5 open the same return screen with the same arguments.
                        if (status == 1) {
                            ModifyOrderActivity.actionStart(OrderForSecondActivity.this, order.getId(), order.getActions(), promotion);
                        } else if (status == 2) {
                            SplitOrderActivity.actionStart(OrderForSecondActivity.this, address, order, orderDetaillist, true);
                        } else if (status == 3) {
                            BorrowToBuyActivity.actionStart(OrderForSecondActivity.this, order, address, orderDetaillist);
                        } else if (status == 4) {
                            ReturnOrderActivity.actionStart(OrderForSecondActivity.this, order, orderDetaillist);
                        } else if (status == 5) {
                            ReturnOrderActivity.actionStart(OrderForSecondActivity.this, order, orderDetaillist);
                        } else if (status == 6) {
                            // Each swap action starts the swap screen: swap with swap type 2 and
                            // swap_pt with 20. An order listing both starts it once for each.
                            for (String action : order.getActions()) {
                                if (action.equals("swap")) {
                                    String swaptype = "2";
                                    SwapOrderActivity.actionStart(OrderForSecondActivity.this, order, orderDetaillist, swaptype);
                                } else {
                                    if (action.equals("swap_pt")) {
                                        String swaptype = "20";
                                        SwapOrderActivity.actionStart(OrderForSecondActivity.this, order, orderDetaillist, swaptype);
                                    }
                                }
                            }
                        } else if (status == 7) {
                            FromShopActivity.actionStart(OrderForSecondActivity.this, order, address, orderDetaillist);
                        } else if (status == 8) {
                            //如果orderSignOpen的值为true   则进行电子签章  否则不进行电子签章直接提交
                            if (s.has("orderSignOpen") && s.getBoolean("orderSignOpen")) {
                                // With orderSignOpen true, the user confirms in the seal dialog,
                                // and goTESign then runs preFjSubmit and doFjSubmit in turn.
                                showTESginDialog(id, EnumTEsignAction.FJ_SUBMIT);
                            } else {
                                // With orderSignOpen false or absent, the submit goes straight to
                                // fj_confirm.json with a null signId.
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
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }


    /**
     * Appends each entry of orderDO.orderItems whose itemStatus is 0 to orderDetaillist, with a
     * modify quantity of 0 and the initial swap state. A JSON error stops at that item and keeps
     * the earlier ones. The list is never cleared here, so callers clear it when they want a fresh
     * set.
     */
    private void readorderitemjson(JSONObject json) {
        try {
            JSONObject jo = json.getJSONObject("orderDO");
            JSONArray ja = jo.getJSONArray("orderItems");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject map = ja.getJSONObject(i);
                OrderDetailBean od = new OrderDetailBean();
                od.setId(map.getString("id"));
                od.setIid(map.has("iid") ? map.getString("iid") : "");
                od.setItemActualRecipt(map.has("itemActualRecipt") ? SomeUtils.numberformat(map.getString("itemActualRecipt")) : "");
                od.setItemBen(map.has("itemBen") ? SomeUtils.numberformat(map.getString("itemBen")) : "");
                od.setItemDiscount(map.has("orderDiscount") ? SomeUtils.numberformat(map.getString("orderDiscount")) : "");
                od.setItemId(map.has("itemId") ? map.getString("itemId") : "");
                od.setItemName(map.getString("itemName"));
                od.setItemPreference(map.has("itemPreference") ? SomeUtils.numberformat(map.getString("itemPreference")) : "");
                od.setItemPrice(map.has("itemPrice") ? SomeUtils.numberformat(map.getString("itemPrice")) : "");
                od.setItemQuantity(map.getString("itemQuantity"));
                od.setItemReceipt(map.has("itemReceipt") ? SomeUtils.numberformat(map.getString("itemReceipt")) : "");
                od.setItemSid(map.getString("itemSid"));
                od.setItemStatus(map.getString("itemStatus"));
                od.setOrderId(map.getString("orderId"));
                od.setItemPicUrl(map.has("itemPicUrl") ? map.getString("itemPicUrl") : "");
                od.setDeliveryNum(map.has("deliveryNum") ? map.getString("deliveryNum") : "");
                // Every item starts with a modify quantity of 0 and the initial swap state,
                // whatever the server sent, so the follow-up screens begin from unchanged values.
                od.setModifyQuantity(String.valueOf(0));
                od.setSwapstate("初始");
                if (od.getItemStatus().equals("0"))//只保留状态为0的条目
                    orderDetaillist.add(od);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
